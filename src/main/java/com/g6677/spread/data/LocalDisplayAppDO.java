/*
 * Holds five private string properties, reached only through getters and setters that store and
 * return each value unchanged.
 */
package com.g6677.spread.data;

public class LocalDisplayAppDO {

	private String appID;
	private String beginTime;
	/**
	 * Counts and times are kept as strings with no parsing or range check here, so callers must
	 * convert and validate them.
	 */
	private String showTimes; 
	private String appStartTimes;
	private String showType;
	
	public String getShowType() {
		return showType;
	}
	public void setShowType(String showType) {
		this.showType = showType;
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getShowTimes() {
		return showTimes;
	}
	public void setShowTimes(String showTimes) {
		this.showTimes = showTimes;
	}
	public String getAppStartTimes() {
		return appStartTimes;
	}
	public void setAppStartTimes(String appStartTimes) {
		this.appStartTimes = appStartTimes;
	}
	
	
}
