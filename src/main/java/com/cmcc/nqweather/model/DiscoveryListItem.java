/*
 * List entry whose equality depends only on sort. Two entries with equal sort strings compare
 * equal whatever their other fields hold.
 */
package com.cmcc.nqweather.model;

public class DiscoveryListItem {
	public String level1;
	public String value;
	public String regionid;
	public String sort;
	public String regionname;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof DiscoveryListItem) {
			DiscoveryListItem singleAlarm = (DiscoveryListItem) o;
			if (singleAlarm.sort.equals(this.sort)) {
				return true;
			}
		}
		return false;
	}
}
