/*
 * Two static, mutable string lists that start empty and are shared by all code in the process.
 */
package com.cmcc.nqweather.model;

import java.util.ArrayList;

/**
 * 机器人提示数组
 */
public class RobotHints {

	public static ArrayList<String> heartHints = new ArrayList<String>();
	
	public static ArrayList<String> functionHints = new ArrayList<String>();
	
}
