package com.cocos2d.diguo.template;

import android.widget.FrameLayout;

/**
 * What the game asks of its Android activity: ads, purchases and work on the UI thread.
 */
public interface GameHandlerInterface {

	public void loadAd(FrameLayout layout);

	public void setADLayoutUp(boolean isUp);

	public void loadHandlerPostMethod(Runnable runnable);

	public void purchaseItemWithPuchaseID(String puchaseID);

	public void showInmobi(boolean isVisible);

	public void showAD(boolean isVisible);

	public void loadADInterstritial();
}
