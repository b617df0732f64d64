/*
 * Holds six values as plain mutable properties, five strings and one NormalAlertDO, each stored
 * and returned unchanged by a matching getter and setter with no checks or conversion.
 */
package com.g6677.spread.data;

public class GSpreadRewardDownloadDO {

	/**
	 * Fields have package access, so other classes in this package can read or write them without
	 * the accessors, and numeric-looking values such as coins stay strings that are never parsed
	 * here.
	 */
	String unlockDollar;
	String bigIconUrl;
	String coinDollar;
	String smallIconUrl;
	String coins;
	NormalAlertDO normalDO;
	
	
	public NormalAlertDO getNormalDO() {
		return normalDO;
	}
	public void setNormalDO(NormalAlertDO normalDO) {
		this.normalDO = normalDO;
	}
	
	public String getBigIconUrl() {
		return bigIconUrl;
	}
	public void setBigIconUrl(String bigIconUrl) {
		this.bigIconUrl = bigIconUrl;
	}
	public String getCoinDollar() {
		return coinDollar;
	}
	public void setCoinDollar(String coinDollar) {
		this.coinDollar = coinDollar;
	}
	public String getSmallIconUrl() {
		return smallIconUrl;
	}
	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}
	public String getUnlockDollar() {
		return unlockDollar;
	}
	public void setUnlockDollar(String unlockDollar) {
		this.unlockDollar = unlockDollar;
	}
	public String getCoins() {
		return coins;
	}
	public void setCoins(String coins) {
		this.coins = coins;
	}
	
}
