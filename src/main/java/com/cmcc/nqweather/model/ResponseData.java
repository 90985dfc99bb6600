package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 响应数据基类
 */
public class ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;
}
