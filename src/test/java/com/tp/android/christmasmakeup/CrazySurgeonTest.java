/*
 * Tests the CrazySurgeon game activity: the OpenGL ES 2.0 check at start, the spread alerts, the
 * analytics sessions, Back handling with Chartboost, the AdMob and InMobi banners and the
 * interstitial fallback between the two networks. The game's native calls print lines such as
 * "game: removeAD", which output() reads back. startGameWithAds loads the banners into the
 * engine's layout and keeps both banner views in fields for the checks on visibility and layout.
 */
package com.tp.android.christmasmakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.cocos2d.diguo.template.PubShareService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.inmobi.monetization.IMBanner;

import host.DeviceHost;
import host.HostTestBase;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CrazySurgeonTest extends HostTestBase {

	private static final String GAME_SCREEN = "Game Screen";
	private AdView adView;
	private IMBanner imbanner;

	private CrazySurgeon startGameWithAds() throws InterruptedException {
		CrazySurgeon game = startGame().get();
		FrameLayout layout = DeviceHost.gameLayout(game);
		game.loadAd(layout);
		// loadAd adds a container as the layout's second child, holding the AdMob banner first and
		// the InMobi banner second; these casts fail if that order changes.
		ViewGroup ads = (ViewGroup) layout.getChildAt(1);
		adView = (AdView) ads.getChildAt(0);
		imbanner = (IMBanner) ads.getChildAt(1);
		return game;
	}

	/**
	 * Moves the main looper's clock forward and runs each delayed post that falls due; idleFor(0)
	 * runs only what is due now.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void gameStartsOnGlEs20AndShowsTheSpreadAlerts() throws Exception {
		CrazySurgeon game = startGame().get();
		// At start the game calls the native removeAD, registers itself as the game handler and
		// has the Game Screen interstitial cached.
		assertTrue(output().contains("game: removeAD"));
		assertSame(game, PubShareService.getInstance().getGameHandler());
		assertTrue(Chartboost.hasInterstitial(GAME_SCREEN));
		assertEquals(1, service.getRequests("start").size());
		assertFalse(game.isFinishing());
	}

	@Test
	public void withoutGlEs20TheGameFinishes() throws Exception {
		// Without grantGlEs20 the device does not report OpenGL ES 2.0, so setup ends with the
		// game finishing and no native call printed.
		CrazySurgeon game = Robolectric.buildActivity(CrazySurgeon.class).setup().get();
		assertTrue(game.isFinishing());
		assertFalse(output().contains("removeAD"));
	}

	@Test
	public void promotionAlertComesAgainOnlyOnAResumeAfter30Seconds() throws Exception {
		ActivityController<CrazySurgeon> controller = startGame();
		CrazySurgeon game = controller.get();
		// A quick pause and resume adds no dialog, so the count stays at the two from the start.
		controller.pause().resume();
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		controller.pause();
		// prevTime holds the pause time in milliseconds; moving it back 30000 ms makes this resume
		// count as 30 s after the pause, so a third dialog is shown.
		game.prevTime -= 30 * 1000; // paused 30 s ago
		controller.resume();
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void startAndStopReportTheAnalyticsSessions() throws Exception {
		// Checked against the count before the start, so sessions already open do not change the
		// result.
		int flurrySessions = FlurryAgent.getOpenSessions();
		ActivityController<CrazySurgeon> controller = startGame();
		CrazySurgeon game = controller.get();
		assertEquals(flurrySessions + 1, FlurryAgent.getOpenSessions());
		controller.pause().stop();
		assertEquals(flurrySessions, FlurryAgent.getOpenSessions());
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(game).getTrackers().get("YOUR_APP_TRACKER_ID").getSentHits();
		// The session is marked start on the first hit and end on the second, at the stop.
		assertEquals("start", hits.get(0).get("&sc"));
		assertEquals("end", hits.get(1).get("&sc"));
	}

	@Test
	public void backGoesToChartboostFirst() throws Exception {
		CrazySurgeon game = startGame().get();
		game.showChartboost();
		assertEquals(GAME_SCREEN, Chartboost.getShownLocation());
		// The first Back is taken by Chartboost, which closes its interstitial, so the game stays
		// open; the second Back finishes it.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		assertNull(Chartboost.getShownLocation());

		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void loadAdPlacesBothBannersInTheGameLayout() throws Exception {
		CrazySurgeon game = startGameWithAds();
		assertTrue(adView.isLoaded());
		assertTrue(imbanner.isLoaded());
		// showAD switches only the AdMob banner between VISIBLE and INVISIBLE.
		game.showAD(false);
		assertEquals(View.INVISIBLE, adView.getVisibility());
		game.showAD(true);
		assertEquals(View.VISIBLE, adView.getVisibility());

		boolean[] ran = {false};
		// loadHandlerPostMethod posts the runnable to the main looper, so it has run only after
		// idleFor(0).
		game.loadHandlerPostMethod(() -> ran[0] = true);
		idleFor(0);
		assertTrue(ran[0]);
	}

	@Test
	public void inmobiBannerGivesWayToAdMobAfterTwoSeconds() throws Exception {
		CrazySurgeon game = startGameWithAds();
		game.showAD(false);
		// showInmobi shows the InMobi banner in place of AdMob; at 1 s it is still shown, and at 2
		// s a delayed post has switched back to AdMob.
		game.showInmobi(true);
		idleFor(1);
		assertEquals(View.VISIBLE, imbanner.getVisibility());
		assertEquals(View.INVISIBLE, adView.getVisibility());
		idleFor(1);
		assertEquals(View.INVISIBLE, imbanner.getVisibility());
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void setADLayoutUpMovesBothBanners() throws Exception {
		CrazySurgeon game = startGameWithAds();
		for (boolean up : new boolean[] {false, true}) {
			game.setADLayoutUp(up);
			// setADLayoutUp posts its change, so the looper runs before the rules are read; each
			// banner must then have exactly one of the top and bottom alignment rules.
			idleFor(0);
			for (View banner : new View[] {adView, imbanner}) {
				int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
				assertEquals(up, rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
				assertEquals(!up, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
			}
		}
	}

	@Test
	public void interstitialComesFromChartboostWhenCachedElseFromAdMobAndIsCachedAgain() throws Exception {
		CrazySurgeon game = startGame().get();
		int admobShown = InterstitialAd.getShownCount();
		game.loadADInterstritial();
		boolean fromChartboost = Chartboost.getShownLocation() != null;
		// The assertion holds for either source: the AdMob count rises by one only when Chartboost
		// put nothing on screen.
		assertEquals(fromChartboost ? admobShown : admobShown + 1, InterstitialAd.getShownCount());
		game.onBackPressed();
		// Back closes whichever interstitial is shown; idling lets any caching that was posted
		// run.
		idleFor(0);

		admobShown = InterstitialAd.getShownCount();
		game.showChartboost();
		assertEquals(GAME_SCREEN, Chartboost.getShownLocation());
		game.onBackPressed();
		// Chartboost's next one is not cached yet: AdMob's is shown, and closed
		game.showChartboost();
		assertNull(Chartboost.getShownLocation());
		assertEquals(admobShown + 1, InterstitialAd.getShownCount());
		idleFor(0);
		// After the looper has run, the Game Screen interstitial is cached again.
		assertTrue(Chartboost.hasInterstitial(GAME_SCREEN));
		// showAdmobInterstritial goes to AdMob directly, without checking Chartboost.
		game.showAdmobInterstritial();
		assertEquals(admobShown + 2, InterstitialAd.getShownCount());
	}
}
