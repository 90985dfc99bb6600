/*
 * Holds a single app-wide compile-time constant, DEBUG, set to false.
 */
package com.obvalin.mobileframe.common;

public class Globals {

	public static final boolean DEBUG = false;
}
