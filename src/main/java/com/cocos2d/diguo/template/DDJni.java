package com.cocos2d.diguo.template;

/**
 * The calls into the game's native library (libgame.so), which implements them.
 */
public class DDJni {

	public static native void removeAD();

	public static native void didReceiveRewardResponse(boolean hasReward, String iconUrl, String appName,
			String appAddress, String appID, String appLocalUrl);

	public static native void didFailToReceiveRewardResponse();
}
