/*
 * Holds the current user's phone, fixed and extension numbers, registration time, address and
 * company as strings in one shared object. getInstance creates that object on first use, and
 * freeInstance drops it so that the next getInstance call starts over with every field null.
 */
package com.garrivik.bean;

public class User {

	private static User INSTANCE;

	private String	mPhone;

	private String	mFixNumber;

	private String	mExtNumber;

	private String	mRegTime;

	private String	mAddress;

	private String	mCompany;

	public static User getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new User();
		}
		return INSTANCE;
	}
	
	/**
	 * References taken before this call keep pointing at the old object and its values, while
	 * later getInstance calls get a new, empty one.
	 */
	public static void freeInstance() {
		INSTANCE=null;
	}

	public void setPhone(String aValue) {
		mPhone = aValue;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setFixNumber(String aValue) {
		mFixNumber = aValue;
	}

	public String getFixNumber() {
		return mFixNumber;
	}

	public void setExtNumber(String aValue) {
		mExtNumber = aValue;
	}	

	public String getExtNumber() {
		return mExtNumber;
	}

	public void setRegTime(String aValue) {
		mRegTime = aValue;
	}	

	public String getRegTime() {
		return mRegTime;
	}
	
	public void setAddress(String aValue) {
		mAddress=aValue;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public void setCompany(String aValue){
		mCompany = aValue;
	}
	
	public String getCompany() {
		return mCompany;
	}
}
