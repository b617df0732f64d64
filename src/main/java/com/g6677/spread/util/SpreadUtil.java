/*
 * Static helpers for an Android app that keep a launch counter, a first-start flag, a reward-app
 * map and a display log as JSON strings in SharedPreferences, and that read device, version and
 * locale values. saveServerTime stores a server date next to the local date in the PubShareService
 * singleton, and calculateCurrentServerTime projects that pair forward to estimate the current
 * server time. saveDisplayInfoWithAppIDAndAlertType joins these pieces: it loads the display log,
 * matches entries against the current launch count, updates or appends an entry and writes the
 * list back. The loading dialog is handed through the same singleton, so
 * showLoadingIndicatorInView must run before dismissLoadingIndicatorFromView.
 */
package com.g6677.spread.util;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.RewardSelectedAppInfoDO;
import com.g6677.spread.service.PubShareService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadUtil {

	public static void setIsAppFirstStart(boolean isFirstStart, Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor=sp.edit();
		 editor.putBoolean(Constance.APP_IS_FIRST_START, isFirstStart);
		 editor.commit();
	}
	
	/**
	 * Returns false when the flag was never written, so on the very first launch it reads false
	 * until countAndSaveStartTimes has run.
	 */
	public static boolean isAppFirstStarted(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		return sp.getBoolean(Constance.APP_IS_FIRST_START, false);
	}
	
	/*
	 获取应用程序的包名
	 参数：ctx   上下文
	 返回：应用程序的包名
	 */
	public static String getAppID(Context ctx) {
		return ctx.getPackageName();	
	}
	
	/*
	 获取应用程序的版本号
	 参数：ctx   上下文
	 返回：应用程序的版本号
	 */
	public static String getAppVersion(Context ctx) {
		// Kept only when the package lookup throws; otherwise whatever versionName the package
		// declares is returned.
		String version = "1.0.0"; 
		
		PackageManager packageManager = ctx.getPackageManager(); 
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
		
	}
	
	/*
	 获取应用程序的启动次数
	 参数：ctx   上下文
	 返回：应用程序的启动次数
	 */
	public static String getStartTimes(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		 // The count is returned as a string ("0" before any launch was counted) because
		 // saveDisplayInfoWithAppIDAndAlertType compares it with the string start times stored in
		 // each display entry.
		 int startTimes = sp.getInt(Constance.APP_STARIT_TIMES, 0);
		 return String.valueOf(startTimes);
	}
	
	/*
	 获取手机的WLAN地址
	 参数：ctx   上下文
	 返回：手机的WLAN地址
	 */
	public static String getWifiMac(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		 
		WifiInfo info = wifiManager.getConnectionInfo();
		
		return info.getMacAddress();
	}
	
	/*
	 获取应用程序所在的设备号
	 参数：ctx   上下文
	 返回：Device ID(GPRS: IMEI, CDMA: MEID/ESN )
	 */
	public static String getDeviceID(Context ctx){
		String deviceID = "";
		TelephonyManager tm=(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
	    // When the telephony device ID is null, the Wi-Fi MAC is used instead, and an empty string
	    // when that is null too; the MAC is read twice, once to test and once to keep.
	    deviceID = tm.getDeviceId();	    
		if (deviceID == null) {
			if (SpreadUtil.getWifiMac(ctx) != null) {
				deviceID = SpreadUtil.getWifiMac(ctx);
			} else {
				deviceID = "";
			}
		}
		
		return deviceID;
	}
	
	/*
	 获取应用程序所在的设备类型
	 返回：应用程序所在的设备类型 2-Android
	 */
	public static String getDeviceType(){
		// 2代表Android设备
	    return "2";
	}
	
	/*
	 获取应用程序所在手机的区域语言
	 返回：应用程序所在手机的区域语言
	 */
	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	/*
	 获取应用程序所在手机的区域国家
	 返回：应用程序所在手机的区域国家
	 */
	public static String getSystemCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/*
	 计算应用程序的启动次数，并存储到SharedPrefence中
	 参数：ctx   上下文
	 */
	public static void countAndSaveStartTimes(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		 int startTimes = sp.getInt(Constance.APP_STARIT_TIMES, 0);
		 // The first call moves the stored 0 to 1, so only that launch sets the first-start flag;
		 // for example, the second launch stores 2 and leaves the flag untouched.
		 startTimes ++;
		 SharedPreferences.Editor editor=sp.edit();
		 editor.putInt(Constance.APP_STARIT_TIMES, startTimes);
		 editor.commit();
		 if(startTimes <= 1){
			 //存储应用程序是第一次启动标志
			 SpreadUtil.setIsAppFirstStart(true, ctx);
		 }
	}
	
	/*
	 获取悬赏应用程序数据字典
	 参数：ctx   上下文
	 返回：悬赏应用程序数据字典
	 */
	public static HashMap<String, RewardSelectedAppInfoDO> getSelectedRewardAppInfoDic(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_REWARD_ADDRESS, Context.MODE_PRIVATE);
		// The stored value is one JSON object whose keys are the map keys and whose values hold
		// appID, localUrl and unlockType strings.
		String jsonString = sp.getString(Constance.SELECTED_REWARD_APP_INFO, "");
		
		HashMap<String, RewardSelectedAppInfoDO> rewardDic = null;
		
		if(jsonString.length() > 0){
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				rewardDic = new HashMap<String, RewardSelectedAppInfoDO>();
				// Any entry missing one of the three fields throws, and the catch below discards
				// the entries read so far, so the caller always gets a map, empty on failure or
				// when nothing was stored.
				for(int i = 0; i < jsonObj.length(); i++){
					RewardSelectedAppInfoDO rewardAppInfoDO = new RewardSelectedAppInfoDO();
					String rewarAppInfoDOKey = (String) jsonObj.names().get(i);
					JSONObject rewarAppInfoDOEntry = jsonObj.getJSONObject(rewarAppInfoDOKey);
					
					rewardAppInfoDO.setAppID(rewarAppInfoDOEntry.getString("appID"));
					rewardAppInfoDO.setLocalUrl(rewarAppInfoDOEntry.getString("localUrl"));
					rewardAppInfoDO.setUnlockType(rewarAppInfoDOEntry.getString("unlockType"));
					
					rewardDic.put(rewarAppInfoDOKey, rewardAppInfoDO);
				}	
				
			} catch (JSONException e) {
				e.printStackTrace();
				rewardDic = new HashMap<String, RewardSelectedAppInfoDO>();
			}
			
		}else{
			rewardDic = new HashMap<String, RewardSelectedAppInfoDO>();
		}
		
		return rewardDic;
	}
	
	/*
	 保存悬赏应用程序数据字典
	 参数：appInfoDic 悬赏应用程序数据字典
	 */
	public static void saveSelectedRewardAppInfoDic(HashMap<String, RewardSelectedAppInfoDO> appInfoDic, Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_REWARD_ADDRESS, Context.MODE_PRIVATE);
		
		// Replaces the whole stored map; if building the JSON throws, nothing is written and the
		// previous value stays.
		JSONObject rootObj = new JSONObject();
		
		try {
			for(String appKey: appInfoDic.keySet()){
				JSONObject appDetailObj = new JSONObject();
				RewardSelectedAppInfoDO rewardAppInfoDO = appInfoDic.get(appKey);
				
				appDetailObj.put("appID", rewardAppInfoDO.getAppID());
				appDetailObj.put("localUrl", rewardAppInfoDO.getLocalUrl());
				appDetailObj.put("unlockType", rewardAppInfoDO.getUnlockType());
				
				rootObj.put(appKey, appDetailObj);
			}
			
			SharedPreferences.Editor editor=sp.edit();
			editor.putString(Constance.SELECTED_REWARD_APP_INFO, rootObj.toString());
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/*
	 获取应用程序数据列表
	 参数：ctx   上下文
	 返回：应用程序数据列表	 */
	public static ArrayList<LocalDisplayAppDO> getLocalAppInfoList(Context ctx){
		ArrayList<LocalDisplayAppDO> appInfoList = new ArrayList<LocalDisplayAppDO>();
		
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		// Expected layout is {"array":[{appID, startTimes, beginTime, showTimes, showType}, ...]},
		// with every field stored as a string.
		String jsonString = sp.getString(Constance.LOCAL_AD_INFO_KEY, "");
		if(jsonString.length() > 0){
			try {
				JSONObject jsonRoot = new JSONObject(jsonString);
				JSONArray jsonList = jsonRoot.getJSONArray("array");
				for(int i = 0; i < jsonList.length(); i++){
					JSONObject jsonDO = (JSONObject) jsonList.get(i);
					LocalDisplayAppDO appInfoDO = new LocalDisplayAppDO();
					appInfoDO.setAppID(jsonDO.getString("appID"));
					appInfoDO.setAppStartTimes(jsonDO.getString("startTimes"));
					appInfoDO.setBeginTime(jsonDO.getString("beginTime"));
					appInfoDO.setShowTimes(jsonDO.getString("showTimes"));
					appInfoDO.setShowType(jsonDO.getString("showType"));
					appInfoList.add(appInfoDO);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure returns null, unlike the empty list returned when nothing was
				// stored yet.
				appInfoList = null;
			}
		}
		
		return appInfoList;
	}
	
	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> appInfoList, Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		
		JSONArray jsArray = new JSONArray();
		try {
			for(LocalDisplayAppDO appInfo:appInfoList){
				JSONObject jsObject = new JSONObject();
				jsObject.put("appID", appInfo.getAppID());
				jsObject.put("startTimes", appInfo.getAppStartTimes());
				jsObject.put("beginTime", appInfo.getBeginTime());
				jsObject.put("showTimes", appInfo.getShowTimes());
				jsObject.put("showType", appInfo.getShowType());
				jsArray.put(jsObject);
			}
			
			JSONObject resultObj = new JSONObject();
			// Wrapping the array under "array" keeps the layout that getLocalAppInfoList reads
			// back.
			resultObj.put("array", jsArray);
			
			SharedPreferences.Editor editor=sp.edit();
			editor.putString(Constance.LOCAL_AD_INFO_KEY, resultObj.toString());
			editor.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void showLoadingIndicatorInView(Context ctx, String strTitle, String strMessage)
	{
		ProgressDialog loadingDialog = new ProgressDialog(ctx);
		loadingDialog.setTitle(strTitle);
		loadingDialog.setMessage(strMessage);
		loadingDialog.setIndeterminate(true);
        loadingDialog.show();
        
        // The dialog is kept in the singleton so a later call can dismiss it without holding a
        // reference; a second call replaces the stored dialog.
        PubShareService.getInstance().setPubLoadingView(loadingDialog);
		
	}
	
	public static void dismissLoadingIndicatorFromView(Context ctx){
		// ctx is not used; the dialog stored by showLoadingIndicatorInView is dismissed.
		PubShareService.getInstance().getPubLoadingView().dismiss();
	}
	
	public static String getTextFromDateAndFormate(Date date, String formateString){
		String strDate = "";
		// Uses android.text.format.DateFormat, so the pattern is formatted by Android's date
		// formatter, while parsing below uses java.text.SimpleDateFormat.
		strDate = DateFormat.format(formateString, date).toString();
		return strDate;
	}
	
	public static Date getDateFromTextAndFormate(String text, String formateString) throws ParseException{
		Date resultDate = null;
		// Built with the default locale; parse throws ParseException on text it cannot read.
		SimpleDateFormat dateFormate = new SimpleDateFormat(formateString);
		resultDate = dateFormate.parse(text);
		
		return resultDate;
	}
	
	public static void saveServerTime(String serverTime) throws ParseException{
		// A parse failure propagates before anything is stored, so the server and local dates are
		// always saved together as one pair.
		Date serverDate = SpreadUtil.getDateFromTextAndFormate(serverTime, Constance.DATE_FORMAT_STRING);
		Date currentDate = new Date();
		if(serverDate == null){
			serverDate = currentDate;
		}
		PubShareService.getInstance().setServerTime(serverDate);
		PubShareService.getInstance().setLocalTime(currentDate);
	}
	
	public static String calculateCurrentServerTime() {
		String resultServerTimeText = "";
		
		Date currentDate = new Date();
		
		Date savedLocalTime = PubShareService.getInstance().getLocalTime();
		// Elapsed local time since saveServerTime is added to the saved server date; for example,
		// saved local 10:00:00, saved server 10:05:00 and local now 10:02:00 give an interval of
		// two minutes and a result of 10:07:00. Changing the device clock shifts the result by the
		// same amount.
		long timeInterval = currentDate.getTime() - savedLocalTime.getTime();
		
		Date savedServerTime = PubShareService.getInstance().getServerTime();
		long currentServerTimeMillis = savedServerTime.getTime() + timeInterval;
		Date currentServerTime = new Date(currentServerTimeMillis);
		resultServerTimeText = SpreadUtil.getTextFromDateAndFormate(currentServerTime, Constance.DATE_FORMAT_STRING);
		
		return resultServerTimeText;
	}

	 /*
         检测设备中是否存在关联悬赏应用程序
         参数：context   上下文
         参数：packageName   应用程序包名
         返回：是否安装该应用程序
        */
	public static boolean checkApkExist(Context context, String packageName) {
	    // Null or empty names return false without asking the package manager.
	    if (packageName == null || "".equals(packageName))
	        return false;
	    try {
	        // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
	        // data; only the thrown NameNotFoundException signals absence.
	        context.getPackageManager().getApplicationInfo(packageName,
	                PackageManager.GET_UNINSTALLED_PACKAGES);
	        return true;
	    } catch (NameNotFoundException e) {
	        return false;
	    }
	}

	 /*
        跳转到相应应用程序
        参数：packageName   应用程序包名
        参数：ctx   上下文
        */
	public static void openApp(String packageName, Context ctx){
		
		if (SpreadUtil.checkApkExist(ctx, packageName)) {
			PackageInfo pi = null;
			try {
				// The package is looked up again; if it is gone by now, the method returns without
				// launching.
				pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return;
			}  
			// Queries the package's launcher activities and uses the first match; when the package
			// has none, nothing is started.
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName); 

			PackageManager pm = ctx.getPackageManager(); 
			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0); 
			ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);  
			if (ri != null ) {
				
				String pkgName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN); 
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				// An explicit component is set so the chosen launcher activity is started directly
				// rather than resolved again.
				ComponentName cn = new ComponentName(pkgName,className); 
				intent.setComponent(cn);
				ctx.startActivity(intent);  
			}
		}

	}

	/*
	保存指定展示类型应用程序的展示数据
	参数：appID    指定应用程序ID
	参数：alertType     应用程序展示类型
	参数：ctx   上下文
	*/
	public static void saveDisplayInfoWithAppIDAndAlertType(String appID, String alertType, Context ctx){
		// Each call logs one display of appID with alertType during the current launch, identified
		// by the start-times string.
		List<LocalDisplayAppDO> infoList = SpreadUtil.getLocalAppInfoList(ctx);
		
		boolean containsApp = false;
		// An entry matches only when launch count, appID and show type are all equal, and every
		// matching entry is incremented. For example, with launch count "3" and an entry {A, "3",
		// type "1", showTimes "2"}, a call with (A, "1") raises showTimes to "3".
		for(LocalDisplayAppDO infoDO:infoList){
			if(infoDO.getAppStartTimes().equals(SpreadUtil.getStartTimes(ctx))){
				if(infoDO.getAppID().equals(appID)){
					if(infoDO.getShowType().equals(alertType)){
						infoDO.setShowTimes(String.valueOf(Integer.parseInt(infoDO.getShowTimes()) + 1));
						containsApp = true;
					}
				}
			}
		}
		// With no match a new entry starting at "1" is appended, stamped with the projected server
		// time; entries from earlier launches are kept, so the log grows by one entry per launch
		// for each app and type pair.
		if(containsApp == false){
			LocalDisplayAppDO infoDO = new LocalDisplayAppDO();
			infoDO.setAppID(appID);
			infoDO.setAppStartTimes(SpreadUtil.getStartTimes(ctx));
			infoDO.setShowTimes("1");
			infoDO.setBeginTime(SpreadUtil.calculateCurrentServerTime());
			infoDO.setShowType(alertType);
			infoList.add(infoDO);
		}
		// The whole list, updated in place, is written back as a single JSON string.
		SpreadUtil.saveLocalAppInfoList(infoList, ctx);
	}
	
}
