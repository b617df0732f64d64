/*
 * Defers showing an alert until SpreadApi reports it is ready. If it is not ready, the observer
 * registers on the shared observable from PubShareService and retries when it is notified with
 * "Display". Subclasses supply show.
 */
package com.g6677.spread.observer;

import android.content.Context;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.service.PubShareService;

import java.util.Observable;
import java.util.Observer;

public abstract class MyAlertObserver implements Observer {

	/**
	 * Read from SpreadApi when a subclass is constructed, so SpreadApi must be set up first, and
	 * showAlert later replaces it with the caller's context.
	 */
	private Context mainContext = SpreadApi.getInstance().getGlobalCtx();
	
	public Context getMainContext() {
		return mainContext;
	}
	public void setMainContext(Context mainContext) {
		this.mainContext = mainContext;
	}

	public void showAlert(Context ctx){
		setMainContext(ctx);
		// Removing first keeps at most one registration and ensures that, once shown, later
		// notifications do not show the alert again.
		PubShareService.getInstance().getObserverable().deleteObserver(this);//Remove self
		SpreadApi api = SpreadApi.getInstance();
		if (api.isPreparedToShowAlert()){
			show(ctx);
		}
		else{
			PubShareService.getInstance().getObserverable().addObserver(this);
		}
	}
	
	public abstract void show(Context ctx);
	
	public void update(Observable observable, Object data) {
		// Other notifications are ignored, and data must be non-null because equals is called on
		// it.
		if (data.equals("Display")){
			showAlert(mainContext);
		}
	}
}
