// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span matters to the stand-in client.
package com.baidu.location;

public class LocationClientOption {
	int mScanSpan;

	public void setAddrType(String addrType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpanMs) {
		mScanSpan = scanSpanMs;
	}
}
