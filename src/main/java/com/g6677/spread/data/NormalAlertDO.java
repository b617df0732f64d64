/*
 * Holds one promoted app's details as plain fields, with no validation or copying. Each String
 * stays null and each int stays 0 until its setter runs. Callers read and write the fields freely.
 */
package com.g6677.spread.data;

public class NormalAlertDO {

	private String appID;
	private String appLocalUrl;
	private String appName;
	private String appAddress;
	private String appDesc;
	private String appVersion;
	/**
	 * The weight is kept as a String, so any numeric use means the caller must parse it first.
	 */
	private String appWeight;
	/**
	 * Nothing here makes minNumber at most maxNumber. Both default to 0, so an unset pair reads as
	 * the range 0 to 0.
	 */
	private int minNumber;
	private int maxNumber;
	
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String getAppLocalUrl() {
		return appLocalUrl;
	}
	public void setAppLocalUrl(String appLocalUrl) {
		this.appLocalUrl = appLocalUrl;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppAddress() {
		return appAddress;
	}
	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppWeight() {
		return appWeight;
	}
	public void setAppWeight(String appWeight) {
		this.appWeight = appWeight;
	}
	public int getMinNumber() {
		return minNumber;
	}
	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}
	public int getMaxNumber() {
		return maxNumber;
	}
	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
	
}
