/*
 * Callback that receives an integer type code when an item is selected.
 */
package com.cmcc.nqweather.listener;

public interface OnItemSelectedListener {
	void onItemSelected(int type);
}
