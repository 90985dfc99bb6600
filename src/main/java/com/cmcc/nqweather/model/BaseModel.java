/*
 * Abstract base that requires each subclass to expose a name and an integer id.
 */
package com.cmcc.nqweather.model;

public abstract class BaseModel {
	public abstract String getName();
	
	public abstract int getId();
}
