/*
 * Plain data holder for one phone number read from the contacts; the checked flag marks whether it
 * is selected.
 */
package com.cmcc.nqweather.contacts;

/**
 * 通讯录中的一个号码：联系人、号码、头像与排序关键字，以及是否已选为关怀对象
 */
public class ContactBean {

	/** 号码在通讯录中的id */
	private String phoneId;
	private int contactId;
	private String displayName;
	private String phoneNum;
	/** 排序关键字（拼音），用于字母索引 */
	private String sortKey;
	/** 头像id，大于0时有头像 */
	private long photoId;
	private String lookUpKey;
	/** 是否已选中 */
	private boolean checked;

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getLookUpKey() {
		return lookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		// The string form leaves out lookUpKey.
		return "ContactBean [phoneId=" + phoneId + ", contactId=" + contactId + ", displayName="
				+ displayName + ", phoneNum=" + phoneNum + ", sortKey=" + sortKey + ", photoId="
				+ photoId + ", checked=" + checked + "]";
	}
}
