/*
 * Groups one display module: a name, an icon resource id that stays -1 until set, and four
 * sub-entries of name, value and extra text.
 */
package com.cmcc.nqweather.model;

public class WeatherDataItem {
	
	/**
	 * Fills all four slots so callers can set subItems[i] fields without null checks; an array
	 * passed to setSubItems is not filled this way.
	 */
	public WeatherDataItem(){
		subItems[0] = new SubDataItem();
		subItems[1] = new SubDataItem();
		subItems[2] = new SubDataItem();
		subItems[3] = new SubDataItem();
	}
	
	/**
	 * Non-static inner class, so each sub-entry needs an enclosing WeatherDataItem instance to be
	 * created.
	 */
	public class SubDataItem{
		public int moduleIndex = 0;
		public String name = "";
		public String value = "";
		public String extra = "";
	}
	
	public String moduleName = "";
	
	public int moduleIconResID = -1;
	
	public SubDataItem[] subItems = new SubDataItem[4];

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getModuleIconResID() {
		return moduleIconResID;
	}

	public void setModuleIconResID(int moduleIconResID) {
		this.moduleIconResID = moduleIconResID;
	}

	public SubDataItem[] getSubItems() {
		return subItems;
	}

	public void setSubItems(SubDataItem[] subItems) {
		this.subItems = subItems;
	}
}
