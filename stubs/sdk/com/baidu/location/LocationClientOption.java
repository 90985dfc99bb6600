/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how the app wants to be located.
 * The stand-in's device takes its position from one setting, so it keeps these and needs none.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean mOpenGps;
	private String mAddrType;
	private int mPriority;
	private boolean mCacheDisabled;
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public void disableCache(boolean disable) {
		mCacheDisabled = disable;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
