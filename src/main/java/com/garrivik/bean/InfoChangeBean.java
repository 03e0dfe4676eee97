/*
 * Serializable record for one info-change entry, holding an integer id, an integer icon value and
 * a text, each reachable directly as a public field or through its getter and setter pair.
 */
package com.garrivik.bean;

import java.io.Serializable;

public class InfoChangeBean implements Serializable {
	
	public int icId ;
    public int infoChangeIcon ;
    public String infoChangeText ;
	
	
	public int getIcId() {
		return icId;
	}
	public void setIcId(int icId) {
		this.icId = icId;
	}
	public int getInfoChangeIcon() {
		return infoChangeIcon;
	}
	public void setInfoChangeIcon(int infoChangeIcon) {
		this.infoChangeIcon = infoChangeIcon;
	}
	public String getInfoChangeText() {
		return infoChangeText;
	}
	public void setInfoChangeText(String infoChangeText) {
		this.infoChangeText = infoChangeText;
	}
    
}
