package com.g6677.spread;

import com.g6677.spread.data.GSpreadRewardDownloadDO;

/**
 * Callbacks for reward ads: one when the ad list arrives, one when an unlock link's back button is
 * pressed.
 */
public interface SpreadRewardUnlockInterface {
	/**
	 * 收到获取积分广告的默认回调函数
	 * 
	 * @param response
	 *            广告数组对象，如果为空表示没有返回广告
	 */
	public void didReceiveRewardResponse(GSpreadRewardDownloadDO response);

	/**
	 * 解锁链接，返回按钮被点解后的回调函数
	 * 
	 * @param key
	 *            调用openRewardUrl时传入的key
	 * @param unlockType
	 *            调用openRewardUrl时传入的解锁类型
	 */
	public void rewardUnlockSuccess(String key, String unlockType);

}
