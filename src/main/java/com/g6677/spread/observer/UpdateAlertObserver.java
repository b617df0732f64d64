/*
 * Shows an update prompt once the base class allows alerts. show reads the update data from
 * SpreadApi and builds a dialog with a localized title and message. The button labelled "ok" opens
 * a market link, and the one labelled "cancel" closes the dialog.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.util.LanguageUtil;

public class UpdateAlertObserver extends MyAlertObserver {
	

	private AlertDialog getAlert(final UpdateDO alertDO, final Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// setCancelable(false) stops the back key from closing the dialog, so only the buttons
		// close it, and the "ok" label sits on the negative button while "cancel" sits on the
		// positive one.
		builder.setTitle(LanguageUtil.getStringByKey("updateToVersion")+alertDO.getUpdateVersion()).setMessage(alertDO.getUpdateDesc()).setCancelable(false).setNegativeButton(LanguageUtil.getStringByKey("ok"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String url = alertDO.getUpdateAddress();
				// Any address without the market details prefix is replaced by this app's own
				// listing, for example an http link becomes the prefix plus ctx.getPackageName().
				if (!url.startsWith("market://details?id=")){
					url = "market://details?id="+ctx.getPackageName();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				ctx.startActivity(intent);
				dialog.dismiss();
			}
		}).setPositiveButton(LanguageUtil.getStringByKey("cancel"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}



	@Override
	public void show(Context ctx) {
		SpreadApi api = SpreadApi.getInstance();
		UpdateDO alertDO = api.getUpdateDO();
		// With no update data nothing appears, and because showAlert already removed this
		// observer, it will not retry until showAlert is called again.
		if (alertDO != null){
			AlertDialog alert = getAlert(alertDO,ctx);
			alert.show();
		}
	}
}
