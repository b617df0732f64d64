/*
 * Holds an update offer as three Strings (version, description and address). Each stays null until
 * its setter runs, and none is checked.
 */
package com.g6677.spread.data;

public class UpdateDO {

	/**
	 * The version is a String, so callers must compare versions themselves.
	 */
	private String updateVersion;
	private String updateDesc;
	private String updateAddress;
	
	public String getUpdateVersion() {
		return updateVersion;
	}
	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}
	public String getUpdateDesc() {
		return updateDesc;
	}
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
	public String getUpdateAddress() {
		return updateAddress;
	}
	public void setUpdateAddress(String updateAddress) {
		this.updateAddress = updateAddress;
	}
	
}
