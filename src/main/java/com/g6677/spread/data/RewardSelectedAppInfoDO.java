/*
 * Holds three package-access string properties with plain getters and setters that neither copy
 * nor validate.
 */
package com.g6677.spread.data;

public class RewardSelectedAppInfoDO {

	String appID;
	String unlockType;
	String localUrl;

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getUnlockType() {
		return unlockType;
	}

	public void setUnlockType(String unlockType) {
		this.unlockType = unlockType;
	}
}
