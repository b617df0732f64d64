/*
 * Shows a promotional dialog for the alert held by the SpreadApi singleton and reports its display
 * and confirm events to a tracker. When the promoted app is not installed, confirming sends a
 * click-counting request and starts a 3-second timer. Whichever finishes first, the server
 * response or the timer, opens the market page through openUrl. A flag reset for each dialog makes
 * that page open only once.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.AnalyticsSupport;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NormalAlertObserver extends MyAlertObserver implements NetServiceDelegate {

	private String commonTrackerID = null;
	private String uniqueTrackID = null;
	private NormalAlertDO currentAlertDO;
	private Context currentContext;
	private Timer timer; //Used when openUrl
	private Handler mHandler = new Handler();
	private boolean startedUrlActivity; //prevent url activity start twice
	
	private AlertDialog getAlert(final NormalAlertDO alertDO,final Context ctx){
		// Resets the guard so this new dialog can open the market page once.
		startedUrlActivity = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(alertDO.getAppName()).setMessage(alertDO.getAppDesc()).setCancelable(false).setNegativeButton(LanguageUtil.getStringByKey("ok"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// An installed app is opened directly, with no counting request and no timer.
				boolean apkExist = SpreadUtil.checkApkExist(ctx, alertDO.getAppID());
				if (apkExist){
					SpreadUtil.openApp(alertDO.getAppLocalUrl(), ctx);
				}
				else {
					//Tracker
					if (commonTrackerID != null && uniqueTrackID != null){
						AnalyticsSupport.getInstance(ctx,commonTrackerID,uniqueTrackID).sentEvent2CommonTracker("alert-pr-confirm",SpreadUtil.getAppID(ctx),alertDO.getAppID());
					}
					//Couting
					NetService netService = new NetService();
					// With this observer as delegate, the response arrives in didReceiveResponse,
					// which opens the page early.
					netService.setDelegate(NormalAlertObserver.this);
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("alertType", "1");
					params.put("action", "adsClick");
					params.put("clickAppId", alertDO.getAppID());
					String urlString =  NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(ctx), params);
					netService.sendHttpRequest(urlString,Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
					// Fallback: after 3000 ms the page opens even if no response has come. Failure
					// callbacks do nothing, so on a failed request this timer is the only path.
					timer=new Timer();    
					TimerTask tt = new TimerTask() {    
						public void run() {    
							openUrl(alertDO, ctx);
						}    
					}; 
					timer.schedule(tt, 3000);// define how long does it take to go to url
					
					dialog.dismiss();
					SpreadUtil.showLoadingIndicatorInView(ctx, LanguageUtil.getStringByKey("loading"), LanguageUtil.getStringByKey("wait"));
				}
			}
		}).setPositiveButton(LanguageUtil.getStringByKey("cancel"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}
	
	/**
	 * Synchronized because the timer thread and the response callback can both call this method.
	 * The first caller sets the flag, and any later call does nothing.
	 */
	public synchronized void openUrl(NormalAlertDO alertDO,Context ctx){
		if (!startedUrlActivity){
			// The loading indicator is dismissed through mHandler, which is tied to the thread
			// that built this observer, because the timer runs on its own thread.
			Runnable runnable = new Runnable(){	
				@Override
				public void run() {
					SpreadUtil.dismissLoadingIndicatorFromView(currentContext);	
				}
			};
	     mHandler.post(runnable);
			 startedUrlActivity = true;
		String url = alertDO.getAppAddress();
		if (!url.startsWith("market://details?id=")){
			url = "market://details?id="+alertDO.getAppID();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
		}
	}
	
	@Override
	public void show(final Context ctx) {
		SpreadApi api = SpreadApi.getInstance();
		NormalAlertDO alertDO = api.getNormalAlertDO();
		// Without alert data from SpreadApi, nothing is shown or tracked.
		if (alertDO != null){
			// Alert type "1" matches the alertType parameter sent in the click request.
			SpreadUtil.saveDisplayInfoWithAppIDAndAlertType(alertDO.getAppID(),"1",ctx);
			// Kept for didReceiveResponse, which gets no alert or context of its own.
			currentAlertDO = alertDO;
			currentContext = ctx;
			AlertDialog alert = getAlert(alertDO,ctx);
			alert.show();

			//Tracker
			if (commonTrackerID != null && uniqueTrackID != null){
				String appID = SpreadUtil.getAppID(ctx);
				String spreadAppID = alertDO.getAppID();
				AnalyticsSupport.getInstance(ctx,commonTrackerID,uniqueTrackID).sentEvent2CommonTracker("alert-pr-show",appID,spreadAppID);
			}
		}
	}

	public String getCommonTrackerID() {
		return commonTrackerID;
	}
	public void setCommonTrackerID(String commonTrackerID) {
		this.commonTrackerID = commonTrackerID;
	}
	public String getUniqueTrackID() {
		return uniqueTrackID;
	}
	public void setUniqueTrackID(String uniqueTrackID) {
		this.uniqueTrackID = uniqueTrackID;
	}
	
	@Override
	public void didReceiveResponse(String responseContent, NetService netService) {
		// The response content is ignored. Cancelling the timer stops its scheduled call, and the
		// flag in openUrl also guards against a second launch.
		if (timer != null){
			timer.cancel();
		}
		openUrl(currentAlertDO, currentContext);
	}
	@Override
	public void didFailToReceiveResponse(String errorMessage, NetService netService) {
		 
	}
	@Override
	public void didCancelUrlConnectiong(NetService netService) {

	}
	
}
