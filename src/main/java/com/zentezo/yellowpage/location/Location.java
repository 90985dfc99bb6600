/*
 * Immutable, serializable wrapper around an address string so it can travel in a broadcast Intent
 * as one Serializable extra.
 */
package com.zentezo.yellowpage.location;

import java.io.Serializable;

/**
 * 定位得到的中文地址，随定位广播一起发出
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String address;

	public Location(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
