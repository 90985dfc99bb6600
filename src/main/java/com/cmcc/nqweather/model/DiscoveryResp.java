/*
 * Paged response with index bounds and DiscoveryListItem entries; the list starts empty, not null.
 */
package com.cmcc.nqweather.model;

import java.util.ArrayList;

public class DiscoveryResp {
	public int firstindex;
	public String flagid;
	public String flagname;
	public int by;
	public int endindex;
	public ArrayList<DiscoveryListItem> datas = new ArrayList<DiscoveryListItem>() ;
	public int index;
}
