/*
 * One row of a mixed list in which type decides which other field applies, so code reading a row
 * should check type before using serviceEntity, numberEntity or typeName.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * 二级页面列表的一行：type 0 为网络服务（serviceEntity），1 为号码（numberEntity），
 * 2 为分组标题（typeName）
 */
public class SvcsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private ServiceEntity serviceEntity;
	private NumberEntity numberEntity;
	private int type;
	private String typeName;

	public ServiceEntity getServiceEntity() {
		return serviceEntity;
	}

	public void setServiceEntity(ServiceEntity serviceEntity) {
		this.serviceEntity = serviceEntity;
	}

	public NumberEntity getNumberEntity() {
		return numberEntity;
	}

	public void setNumberEntity(NumberEntity numberEntity) {
		this.numberEntity = numberEntity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The getter for typeName is spelled geTypetName, and callers must use that exact name.
	 */
	public String geTypetName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
