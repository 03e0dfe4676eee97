package com.garrivik.bean;

import java.io.Serializable;

/**
 * One location category of the tools screen (locationCategory reply): id, name, sort order and
 * the search key. Travels to LocCateActivity in the "loccateData" list extra.
 */
public class LocCateBean implements Serializable {

	/**
	 * Serializable because the list crosses Activities as an intent extra; every field must stay
	 * serializable.
	 */
	private static final long serialVersionUID = 1L;

	private int cateId;

	private String cateName;

	/**
	 * Sort order as given in the reply; this class does not sort by it.
	 */
	private int serial;

	private String searchKey;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
}
