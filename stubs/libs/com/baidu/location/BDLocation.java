// Stand-in for the Baidu location SDK's BDLocation: a place given by province, city and district (each may be null).
package com.baidu.location;

public class BDLocation {
	private final String mProvince;
	private final String mCity;
	private final String mDistrict;

	public BDLocation(String province, String city, String district) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
