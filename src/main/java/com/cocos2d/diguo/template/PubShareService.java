/*
 * Keeps one shared instance that holds the game's GameHandlerInterface and passes reward-offer
 * results, unchanged, to the native DDJni calls. The handler stays null until setGameHandler runs.
 */
package com.cocos2d.diguo.template;

/**
 * Keeps the game's handler and hands the reward download results to the game.
 */
public class PubShareService {

	private static PubShareService INSTANCE = null;

	private GameHandlerInterface gameHandler;

	private PubShareService() {
	}

	/**
	 * The instance is built on the first call. The method is synchronized, so two first calls at
	 * the same time still get the same instance.
	 */
	public static synchronized PubShareService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PubShareService();
		}
		return INSTANCE;
	}

	public GameHandlerInterface getGameHandler() {
		return gameHandler;
	}

	public void setGameHandler(GameHandlerInterface gameHandler) {
		this.gameHandler = gameHandler;
	}

	/**
	 * All six values go straight to the native library, with no checks.
	 */
	public void didReceiveRewardResponse(boolean hasReward, String iconUrl, String appName, String appAddress,
			String appID, String appLocalUrl) {
		DDJni.didReceiveRewardResponse(hasReward, iconUrl, appName, appAddress, appID, appLocalUrl);
	}

	public void didFailToReceiveRewardResponse() {
		DDJni.didFailToReceiveRewardResponse();
	}
}
