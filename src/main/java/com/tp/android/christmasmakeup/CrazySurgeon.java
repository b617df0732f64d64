/*
 * Hosts the Cocos2d-x game on an OpenGL ES 2.0 surface and wraps it with banner ads, interstitial
 * ads and analytics sessions. onCreate registers the activity as PubShareService's game handler,
 * starts Chartboost and begins loading an AdMob interstitial. The lifecycle methods then pause,
 * resume and destroy the AdMob banner and open and close the Flurry, Chartboost and
 * AnalyticsSupport sessions. loadAd builds the banner layer, and setADLayoutUp, showAD and
 * showInmobi later move or show it, so loadAd must have run before them. loadADInterstritial picks
 * an interstitial network at random and falls back to the other one when nothing is cached.
 */
package com.tp.android.christmasmakeup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.cocos2d.diguo.template.DDJni;
import com.cocos2d.diguo.template.GameHandlerInterface;
import com.cocos2d.diguo.template.PubShareService;
import com.flurry.android.FlurryAgent;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.SpreadRewardUnlockInterface;
import com.g6677.spread.data.GSpreadRewardDownloadDO;
import com.g6677.spread.util.AnalyticsSupport;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CrazySurgeon extends Cocos2dxActivity implements GameHandlerInterface, SpreadRewardUnlockInterface{
	
	/**
	 * Implemented in the native library that the static block below loads.
	 */
	native private void nativePhotoIsPickedWithPath(String path);
	
	/**
	 * Both keys are passed to SpreadApi.showNormalAlert and AnalyticsSupport.getInstance, with the
	 * common ID always first.
	 */
	private static final String App_Tracker_ID_META_DATA_KEY = "YOUR_APP_TRACKER_ID";
	private static final String Degoo_Common_Tracker_ID_META_DATA_KEY = "YOUR_COMMON_TRACKER_ID";
	
	public static final int REQUEST_SELECT_PHOTO = 1;
	//AD
	AdView adView;
	IMBanner imbanner;
	private InterstitialAd interstitial;
	
	/**
	 * Created with the constructing thread's looper, so posted runnables run on that thread rather
	 * than on the caller's.
	 */
	public  Handler mHandler = new Handler();
	
	/**
	 * Stamped in onPause and compared in onResume to measure how long the app was in the
	 * background.
	 */
	long prevTime = System.currentTimeMillis();

	static
    {
        // Loads libgame.so once per process, before any instance exists; native methods cannot
        // resolve until this has run.
        System.loadLibrary("game");

    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered first so that calls from the native side reach this activity.
        PubShareService.getInstance().setGameHandler(this);
        initChartBoost();
        cacheADInterstritial();
        
        //support opengles 2.0 or not
		if (detectOpenGLES20()) {
			loadAD();
			DDJni.removeAD();
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}
	}

	/**
	 * Adds a full-size RelativeLayout on top of the given layout and places two banners in it. The
	 * AdMob banner is wrap-content at the top right. The InMobi banner is a fixed 320x50 dp with
	 * no alignment rules, so it sits at the top left until setADLayoutUp moves it.
	 */
	@Override
	public void loadAd(FrameLayout layout) {
		//AdMob
		adView = new AdView(this);  
          
        /* set the banner ad size */  
        adView.setAdSize(AdSize.BANNER);  
        
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        
        /* add the AdView to the view hierarchy. The view will have no size
         * until the ad is loaded. */  
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout adParentLayout= new RelativeLayout(this);
        
        adParentLayout.setLayoutParams(frameParam);
        layout.addView(adParentLayout);
        
        RelativeLayout.LayoutParams parentParam = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        parentParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adView.setLayoutParams(parentParam);
        
        adParentLayout.addView(adView);
        
        /* request the ad from server */  
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        InMobi.initialize(this,"YOUR_INMOBI_APP_ID");
        // 15 = 320x50 banner
        imbanner = new IMBanner(this, "YOUR_INMOBI_APP_ID", 15);
        
        // Turns dp into pixels with rounding. At density 2.0 this gives 320*2+0.5 = 640.5, so 640,
        // and 50*2+0.5 = 100.5, so 100.
        final float scale = getResources().getDisplayMetrics().density;
        
        int width = (int) (320 * scale + 0.5f);
        int height = (int) (50 * scale + 0.5f);
        
        
        RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(width, height);
        
        imbanner.setLayoutParams(bannerParam);
        
        adParentLayout.addView(imbanner);
        
        imbanner.loadBanner();
        imbanner.setRefreshInterval(20);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// CrazySurgeon should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0.
        return (info.reqGlEsVersion >= 0x20000);
    }

    private void loadAD(){
    }
    
    @Override
    public void setADLayoutUp(final boolean isUp){
    	// The cast truncates instead of rounding as loadAd does. At density 1.33 the width is
    	// 425.6, which becomes 425 here but 426 in loadAd.
    	final int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    			320, getResources().getDisplayMetrics());
    	final int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
    			50, getResources().getDisplayMetrics());
    	// The layout change is posted to mHandler, so it runs on the handler's thread whichever
    	// thread calls this method.
    	Runnable r = new Runnable(){
			@Override
			public void run() {

				RelativeLayout.LayoutParams parentParam = new RelativeLayout.LayoutParams(width, height);
				if (isUp){
					parentParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				else{
					parentParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}

				parentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				adView.setLayoutParams(parentParam);
				// Both banners share one LayoutParams object, so they end up the same size, 320x50
				// dp, and in the same corner.
				imbanner.setLayoutParams(parentParam);
			}
    	};
    	mHandler.post(r);
    }

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		
		// Only this pause stamp is used for the background-time check; the value set at
		// construction is never compared.
		prevTime = System.currentTimeMillis();
	}
	
	
	private boolean hasLaunched = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		long currentTime = System.currentTimeMillis();
		
		// The first resume starts SpreadApi and shows its update and promotion alerts once. Later
		// resumes only resend the reward report, and they show the alert again only after at least
		// 30 s away. For example, a pause at t followed by a resume at t+45000 ms gives 45000 >=
		// 30000, so the alert shows.
		if (!hasLaunched){
			hasLaunched = true;
			
			Runnable r = new Runnable(){
				@Override
				public void run() {
					Context context = CrazySurgeon.this;
					SpreadApi.startSpread(context);

					// show the update alert
					SpreadApi.showUpdateAlert();

					// show the promotion alert
					SpreadApi.showNormalAlert(Degoo_Common_Tracker_ID_META_DATA_KEY,App_Tracker_ID_META_DATA_KEY);	
					// report rewarded downloads that finished installing
					SpreadApi.getInstance().sendRewardDownloadSuccessRequest();
				}
			};
			
			mHandler.post(r);
		}
		else{
			SpreadApi.getInstance().sendRewardDownloadSuccessRequest();
			if(currentTime-prevTime >= 30 * 1000){
				SpreadApi.showNormalAlertAgain(this);
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		//Flurry
		FlurryAgent.setCatalogIntentName("com.tp.android.christmasmakeup.Flurry");
		FlurryAgent.enableAppCircle();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		//chartboost
	    Chartboost.onStart(this);
	  
	    // Caches an interstitial only when none is already cached for this location, which avoids
	    // a second request.
	    if (!Chartboost.hasInterstitial("Game Screen")) 
	        Chartboost.cacheInterstitial("Game Screen");
	    AnalyticsSupport.getInstance(this, Degoo_Common_Tracker_ID_META_DATA_KEY, App_Tracker_ID_META_DATA_KEY).onStartSession();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		Chartboost.onStop(this);
		// Ends the same sessions that onStart opened, in the same order.
		AnalyticsSupport.getInstance(this, Degoo_Common_Tracker_ID_META_DATA_KEY, App_Tracker_ID_META_DATA_KEY).onEndSession();
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	    // When Chartboost returns true it has taken the press, and the activity stays open.
	    if (!Chartboost.onBackPressed())
	        super.onBackPressed();
	}
	
	  @Override
	  public void loadHandlerPostMethod(Runnable runnable){
	    	// Lets the native side run code on the handler's thread.
	    	mHandler.post(runnable);
	  }
	  
	  private void initChartBoost()
	  {
	    Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
	    // Recaches after every dismissal, so the next call to showChartboost usually has an ad
	    // ready.
	    ChartboostDelegate cbDelegate = new ChartboostDelegate()
	    {    
	      @Override
	      public void didDismissInterstitial(String location)
	      {
	         // Always cache on dismiss
	         super.didDismissInterstitial(location);
	         cacheChartboost();
	      }
	    };
	    Chartboost.setDelegate(cbDelegate);
	    Chartboost.onCreate(this);
	  }

    @Override
    public void purchaseItemWithPuchaseID(String puchaseID){
    }
    
    /**
     * Shows the InMobi banner, then after 2000 ms hands over to the AdMob banner if the flag is
     * still set. Calling showInmobi(false) within those 2 s clears the flag. The delayed runnable
     * still runs but then does nothing.
     */
    @Override
    public void showInmobi(boolean isVisible){
    	if (isVisible){
    		shouldDisplayAD = true;
	    	imbanner.setVisibility(View.VISIBLE);
			Runnable r = new Runnable() {  
			    @Override  
			    public void run() {  
			        // manipulate the view here
			    	imbanner.requestLayout();
			    } 
			};
			
			runOnUiThread(r);
			Runnable adR = new Runnable() {  
			    @Override  
			    public void run() {  
			        if (shouldDisplayAD){
			    		showInmobi(false);
			    		showAD(true);
			    	}
			    } 
			};
			mHandler.postDelayed(adR, 2000);
    	}
    	else {
    		shouldDisplayAD = false;
    		imbanner.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
    public void showAD(boolean isVisible){
    	if (isVisible){
	    	adView.setVisibility(View.VISIBLE);
			Runnable r = new Runnable() {  
			    @Override  
			    public void run() {  
			        // manipulate the view here
			    	adView.requestLayout();
			    } 
			};
			
			runOnUiThread(r);
    	}
    	else
    		adView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Set only by showInmobi(true) and cleared by showInmobi(false), including the call made from
     * the delayed swap itself.
     */
    private boolean shouldDisplayAD = false;
    //add point
    private int addPoint=0;

	@Override
	public void rewardUnlockSuccess(String productID, String unlockType) {
		
	}
	
	/**
	 * A null response is reported as a failure. Otherwise the icon URL, name, address, ID and
	 * local URL of the promoted app are forwarded.
	 */
	@Override
	public void didReceiveRewardResponse(GSpreadRewardDownloadDO mDO) {
		if (mDO != null){
			PubShareService.getInstance().didReceiveRewardResponse(true, mDO.getSmallIconUrl(), mDO.getNormalDO().getAppName(),
					mDO.getNormalDO().getAppAddress(), mDO.getNormalDO().getAppID(),
					mDO.getNormalDO().getAppLocalUrl());
		}
		else
			PubShareService.getInstance().didFailToReceiveRewardResponse();
	}
	
	/**
	 * Builds a new InterstitialAd on each call and replaces the field, so any ad still loading in
	 * the old one is dropped. The listener reloads after every close, so a fresh ad starts loading
	 * as soon as one has been seen.
	 */
	public void cacheAdmobInterstritial() {
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdListener adListener = new AdListener(){

			@Override
			public void onAdClosed() {
				//reload
				cacheAdmobInterstritial();
			}
    		
    	
    	};
    	interstitial.setAdListener(adListener);
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }
	
	public void cacheChartboost() {
        // Cache interstitial
        Chartboost.cacheInterstitial("Game Screen");
    }
	
	/**
	 * Shows the AdMob ad only once it has loaded. Otherwise it shows a cached Chartboost ad if
	 * there is one and restarts the AdMob load. If neither network is ready, nothing is shown.
	 */
	public void showAdmobInterstritial(){
		if (interstitial.isLoaded())
			interstitial.show();
		else {
			if (Chartboost.hasInterstitial("Game Screen"))
				Chartboost.showInterstitial("Game Screen");
			cacheADInterstritial();
		}
	}
	
	/**
	 * Chartboost is tried first and AdMob second. Chartboost is asked to cache again either way,
	 * even when an ad was just shown.
	 */
	public void showChartboost(){
		if (Chartboost.hasInterstitial("Game Screen"))
			Chartboost.showInterstitial("Game Screen");
		else
			showAdmobInterstritial();
		Chartboost.cacheInterstitial("Game Screen");
	}
	
	public void cacheADInterstritial(){
		cacheAdmobInterstritial();
	}

	@Override
	public void loadADInterstritial() {
		
		// Math.random() falls in [0, 1), so each network is tried first about half the time.
		if (Math.random()<0.5){
			showChartboost();
		}
		else {
			showAdmobInterstritial();
		}
	}
}
