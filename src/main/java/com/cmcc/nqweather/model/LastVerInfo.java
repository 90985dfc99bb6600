package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 最新版本信息
 */
public class LastVerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 版本号 */
	public int verCode;
	/** 版本名称 */
	public String verName;
	/** 安装包大小（KB） */
	public String verSize;
	/** 低于此版本号须强制升级 */
	public int forceMiniver;
	/** 版本说明 */
	public String profile;
	/** 下载地址 */
	public String downloadUrl;
}
