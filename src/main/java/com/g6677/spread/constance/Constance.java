/*
 * Shared constants for the spread code: preference and data keys, request-type tags, a date
 * pattern, server base addresses and an HTTP timeout value. The fields are public and static, so
 * any class can read them without an instance.
 */
package com.g6677.spread.constance;

public class Constance {
	
	public static String SHARED_PRENFERENCE_LOCAL_ADDRESS="SHARED_PRENFERENCE_LOCAL_ADDRESS";
	public static String APP_IS_FIRST_START = "APP_IS_FIRST_START";
	public static String APP_STARIT_TIMES = "APP_STARIT_TIMES";
	public static String LOCAL_AD_INFO_KEY = "LOCAL_AD_INFO_KEY";
	/**
	 * Pattern fields run from year to second, each separated by hyphens, for example
	 * 2020-01-31-23-59-05.
	 */
	public static String DATE_FORMAT_STRING = "yyyy-MM-dd-HH-mm-ss";
	public static String REQUEST_TYPE_SEND = "REQUEST_TYPE_SEND";
	public static String REQUEST_TYPE_CANCEL = "REQUEST_TYPE_CANCEL";
	/**
	 * Each server address ends with "?" so that a query string can be appended directly.
	 */
	public static String SPREAD_SERVER_ADDRESS = "http://www.spread-main.example/GameManage/mobile.shtml?";
	public static String SPREAD_SERVER_BACKUP_ADDRESS = "http://backup.spread-main.example/GameManage/mobile.shtml?";
	/**
	 * Passed as the timeout argument of NetService.sendHttpRequest.
	 */
	public static int HTTP_RQUEST_TIME_OUT_INTERVAL = 30000;
	
	//Reward
	public static String SPREAD_SERVER_REWARD_ADDRESS="http://www.spread-reward.example/GameManage3/rewardCoin.shtml?";
	public static String SPREAD_SERVER_REWARD_UPLOAD_ADDRESS="http://www.spread-reward.example/GameManage3/userAppInstall.shtml?";
	public static String SPREAD_SERVER_REWARD_CHECK_ADDRESS="http://www.spread-reward.example/GameManage3/appRewardConf.shtml?";
	public static String SHARED_PRENFERENCE_REWARD_ADDRESS="SHARED_PRENFERENCE_REWARD_ADDRESS";
	public static String SELECTED_REWARD_APP_INFO="SELECTED_REWARD_APP_INFO";
	public static String SELECTED_REWARD_APP_FLIE_NAME="SELECTED_REWARD_APP_FLIE_NAME";
}
