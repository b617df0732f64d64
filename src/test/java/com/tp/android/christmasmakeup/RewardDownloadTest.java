/*
 * Tests the reward-download flow between SpreadApi and the game: fetching an offer, the apps an
 * offer skips, keeping opened rewards pending, uploading the ones now installed and the switch
 * that turns rewards on or off. The game's native side prints what it is handed, so offer()
 * returns only the text printed during its own request. openReward opens a reward by its market
 * address, and pending() reads the opened rewards stored under their keys.
 */
package com.tp.android.christmasmakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.GSpreadRewardDownloadDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.RewardSelectedAppInfoDO;
import com.g6677.spread.util.SpreadUtil;

import host.HostTestBase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class RewardDownloadTest extends HostTestBase {

	private static final String HALLOWEEN = "com.tp.android.halloweenmakeup";
	private static final String PRINCESS = "com.tp.android.princesssalon";
	private CrazySurgeon game;
	private SpreadApi api;

	@Before
	public void startTheGame() throws Exception {
		game = startGame().get();
		api = SpreadApi.getInstance();
	}

	/** Asks for an offer as the game does, and returns what the game library printed. */
	private String offer() throws Exception {
		// Only the output printed after this length belongs to the current request.
		int printed = output().length();
		api.sendRewardDownloadGetAppListRequest("100");
		// This also turns true after a refused or failed request;
		// refusedOrFailedRequestGivesNoOffer relies on that and would otherwise time out.
		idleUntil(() -> api.isPreparedForRewardDownload());
		return output().substring(printed);
	}

	private void openReward(String appID, String key) {
		// The app ID serves as the local URL too, and the unlock type is 1.
		api.openRewardUrl("market://details?id=" + appID, appID, appID, key, "1");
	}

	private Map<String, RewardSelectedAppInfoDO> pending() {
		return SpreadUtil.getSelectedRewardAppInfoDic(game);
	}

	@Test
	public void offerIsARewardAppHandedToTheGame() throws Exception {
		String offer = offer();
		// Either of the two shipped reward apps may be offered, so both are accepted.
		assertTrue(offer, offer.contains("id " + HALLOWEEN) || offer.contains("id " + PRINCESS));
		// The icon address is built from the service's own address.
		assertTrue(offer, offer.contains("game: reward offer received: icon " + service.getAddress() + "icons/"));
	}

	@Test
	public void offerSkipsAppsInstalledReportedOrPending() throws Exception {
		// An installed app is skipped; it is removed again so that the next step tests only the
		// report to the service.
		install(HALLOWEEN);
		assertTrue(offer().contains("id " + PRINCESS));
		shadowOf(game.getPackageManager()).removePackage(HALLOWEEN);

		// reported installed to the service, then removed from the device
		openReward(PRINCESS, "dress");
		install(PRINCESS);
		api.sendRewardDownloadSuccessRequest();
		idleUntil(() -> pending().isEmpty());
		shadowOf(game.getPackageManager()).removePackage(PRINCESS);
		assertTrue(offer().contains("id " + HALLOWEEN));

		// With Halloween Makeup now pending, no reward app is left to offer.
		openReward(HALLOWEEN, "shoes");
		assertTrue(offer().contains("game: no reward offer"));
	}

	@Test
	public void refusedOrFailedRequestGivesNoOffer() throws Exception {
		// A status 0 answer and an address where nothing answers must both reach the game as no
		// offer.
		Constance.SPREAD_SERVER_REWARD_ADDRESS = serveAlways("{\"status\":0}");
		assertTrue(offer().contains("game: no reward offer"));
		Constance.SPREAD_SERVER_REWARD_ADDRESS = DEAD_ADDRESS;
		assertTrue(offer().contains("game: no reward offer"));
	}

	@Test
	public void cancelledRequestGivesNothing() throws Exception {
		api.sendRewardDownloadGetAppListRequest("100");
		api.cancleRewardDownloadGetAppListRequest();
		// Cancelling right after sending must hold even if an answer comes late, so the test waits
		// before idling the looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(api.isPreparedForRewardDownload());
		assertFalse(output().contains("reward offer"));
	}

	@Test
	public void openRewardKeepsItPendingAndOpensTheStorePage() throws Exception {
		// The store page is built from the app ID and not from the given http address; the reward
		// is kept under its key, with unlock type 2.
		api.openRewardUrl("http://www.halloweenmakeup.example/", HALLOWEEN, "halloween://open", "hat", "2");
		assertEquals("market://details?id=" + HALLOWEEN, shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(HALLOWEEN, pending().get("hat").getAppID());
		assertEquals("2", pending().get("hat").getUnlockType());
	}

	@Test
	public void unlockUploadsAndDropsOnlyPendingAppsNowInstalled() throws Exception {
		openReward(HALLOWEEN, "shoes");
		openReward(PRINCESS, "dress");
		// Only the installed one of the two pending apps is uploaded and dropped; installAppId
		// lists it in quoted brackets.
		install(PRINCESS);
		api.sendRewardDownloadSuccessRequest();
		idleUntil(() -> pending().size() == 1);
		assertEquals(HALLOWEEN, pending().get("shoes").getAppID());
		assertEquals("['" + PRINCESS + "']", service.getRequests("saveUserAppIn").get(0).get("installAppId"));
	}

	@Test
	public void rewardSwitchFollowsTheService() throws Exception {
		// The status check sent at start turns the switch on; after it is set false, a new check
		// turns it on again.
		idleUntil(() -> api.isShouldShowRewardInfo());
		api.setShouldShowRewardInfo(false);
		api.sendRewardDownloadCheckStatusRequest();
		idleUntil(() -> api.isShouldShowRewardInfo());
	}

	@Test
	public void gameReceivesTheOfferOrItsAbsence() throws Exception {
		NormalAlertDO app = new NormalAlertDO();
		app.setAppName("Princess Salon");
		app.setAppAddress("market://details?id=" + PRINCESS);
		app.setAppID(PRINCESS);
		app.setAppLocalUrl("princess://open");
		GSpreadRewardDownloadDO offer = new GSpreadRewardDownloadDO();
		offer.setNormalDO(app);
		offer.setSmallIconUrl("http://127.0.0.1/icon.png");
		// An offer is passed to the native side field by field, and null gives the no-offer call;
		// the native side prints both in that order.
		game.didReceiveRewardResponse(offer);
		game.didReceiveRewardResponse(null);
		assertTrue(output().endsWith("game: reward offer received: icon http://127.0.0.1/icon.png, name Princess Salon, address market://details?id="
				+ PRINCESS + ", id " + PRINCESS + ", local url princess://open\ngame: no reward offer\n"));
	}
}
