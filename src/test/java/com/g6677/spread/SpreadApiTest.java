/*
 * Tests SpreadApi's start sequence and alerts against the local spread service: counting starts,
 * the single first-start report, the weighted choice of the app to promote, the reporting of shown
 * alerts, the backup address, the update and promotion alerts and the string tables. Each test
 * runs on a plain Activity with fresh singletons from HostTestBase. startSpread is the point where
 * most tests synchronise: once it returns, every request the start sent can be read from
 * service.getRequests in the order it arrived.
 */
package com.g6677.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.google.android.gms.analytics.GoogleAnalytics;

import host.HostTestBase;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SpreadApiTest extends HostTestBase {

	private static final String PET_DOCTOR = "com.tp.android.petdoctor";
	private Activity activity;

	@Before
	public void startActivity() {
		// Spread is given a bare Activity here; no game activity is needed for these tests.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts spread and waits for the answer and for the requests it sent to arrive. */
	private void startSpread() throws InterruptedException {
		// The server time held before the call is the baseline; the comparison is by identity, so
		// any newly stored Date counts as a new answer, even if it holds the same time.
		Date answered = PubShareService.getInstance().getServerTime();
		SpreadApi.startSpread(activity);
		idleUntil(() -> PubShareService.getInstance().getServerTime() != answered);
		// requests go out one after the other: once this one arrives, all before it have
		int checks = service.getRequests("isOpen").size();
		SpreadApi.getInstance().sendRewardDownloadCheckStatusRequest();
		idleUntil(() -> service.getRequests("isOpen").size() > checks);
	}

	@Test
	public void startSpreadCountsStartsReportsFirstStartOnceAndPicksAPromotion() throws Exception {
		startSpread();
		// On the first run the start is reported with startTimes 1.
		assertEquals("1", service.getRequests("start").get(0).get("startTimes"));
		assertEquals(1, service.getRequests("startApp").size());
		// The promoted app is never this app itself.
		assertNotEquals(activity.getPackageName(), SpreadApi.getInstance().getNormalAlertDO().getAppID());
		assertEquals("1.1", SpreadApi.getInstance().getUpdateDO().getUpdateVersion());

		// Only the in-memory instances are dropped and stored data is kept, so the second start
		// reports startTimes 2 and sends no second startApp.
		resetSingletons();
		startSpread();
		assertEquals("2", service.getRequests("start").get(1).get("startTimes"));
		assertEquals(1, service.getRequests("startApp").size());
	}

	@Test
	public void weightedPickSkipsInstalledAppsAndThisApp() throws Exception {
		install("com.tp.android.halloweenmakeup");
		install("com.tp.android.princesssalon");
		// The pick is weighted and random, so it is repeated; with two of the three other apps
		// installed, Pet Doctor is the only candidate each time.
		for (int i = 0; i < 5; i++) {
			startSpread();
			assertEquals(PET_DOCTOR, SpreadApi.getInstance().getNormalAlertDO().getAppID());
		}
	}

	@Test
	public void displaysAreReportedOnTheNextStartThenDropped() throws Exception {
		startSpread();
		// Sets the stored server time so the display's begin time is known; later only the part up
		// to the minute is compared.
		SpreadUtil.saveServerTime("2026-12-11-15-30-00"); // an afternoon answer
		// Showing the promotion records one display in local storage.
		SpreadApi.showNormalAlert();
		String shown = SpreadApi.getInstance().getNormalAlertDO().getAppID();
		assertEquals(1, SpreadUtil.getLocalAppInfoList(activity).size());

		// The next start uploads each recorded display as an adsView request and empties the local
		// list once that request is answered, so the test waits for the list to be empty.
		startSpread();
		idleUntil(() -> SpreadUtil.getLocalAppInfoList(activity).isEmpty());
		List<Map<String, String>> views = service.getRequests("adsView");
		assertEquals(1, views.size());
		assertEquals(shown, views.get(0).get("viewAppId"));
		// viewShowTypes 1 marks a display of the promotion alert.
		assertEquals("1", views.get(0).get("viewShowTypes"));
		assertTrue(views.get(0).get("viewBeginTime"), views.get(0).get("viewBeginTime").startsWith("2026-12-11-15-30-"));
	}

	@Test
	public void failingMainAddressSwitchesToTheBackup() throws Exception {
		// Only the main address is dead, and the backup still points at the service, so the start
		// request still arrives and the backup flag is set.
		Constance.SPREAD_SERVER_ADDRESS = DEAD_ADDRESS + "GameManage/mobile.shtml?";
		startSpread();
		assertTrue(PubShareService.getInstance().isShoudUseBackupUrl());
		assertEquals("1", service.getRequests("start").get(0).get("startTimes"));
	}

	@Test
	public void updateAlertOpensTheStorePageOfThisAppOrCloses() throws Exception {
		startSpread();
		// The title and message come from the update data loaded by startSpread.
		SpreadApi.showUpdateAlert();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update to version: 1.1", shadowOf(alert).getTitle());
		assertEquals("New dresses, snowflake glitter and a faster makeup salon.", shadowOf(alert).getMessage());
		// The negative button is the update action; idling the looper runs the click handling that
		// was posted to it.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the data's address is not a market one
		assertEquals("market://details?id=com.tp.android.christmasmakeup",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(alert.isShowing());

		// On a second showing the positive button only closes the alert, and no activity is
		// started.
		SpreadApi.showUpdateAlert();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void promotionAlertReportsTheClickAndOpensTheStorePage() throws Exception {
		install("com.tp.android.halloweenmakeup");
		install("com.tp.android.princesssalon");
		// The test does not wait for the start answer here: showNormalAlert is called at once, and
		// the dialog is waited for because it may appear only after that answer.
		SpreadApi.startSpread(activity);
		SpreadApi.showNormalAlert("UA-common", "UA-app");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pet Doctor", shadowOf(alert).getTitle());
		assertEquals("Take care of the sick puppies and kittens.", shadowOf(alert).getMessage());
		// The display is recorded as soon as the alert is shown, before any click.
		assertEquals(PET_DOCTOR, SpreadUtil.getLocalAppInfoList(activity).get(0).getAppID());

		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A click first opens a Loading dialog; once it hides, the click report has been answered
		// and the store page is open.
		AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading", shadowOf(loading).getTitle());
		assertEquals("Please wait...", shadowOf(loading).getMessage());
		idleUntil(() -> !loading.isShowing());
		assertEquals(PET_DOCTOR, service.getRequests("adsClick").get(0).get("clickAppId"));
		// alertType 1 marks a click in the promotion alert.
		assertEquals("1", service.getRequests("adsClick").get(0).get("alertType"));
		assertEquals("market://details?id=" + PET_DOCTOR, shadowOf(activity).getNextStartedActivity().getDataString());

		// Hits on the first tracker ID passed to showNormalAlert: a show event first, then a
		// confirm event labelled with the app ID.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getTrackers().get("UA-common").getSentHits();
		assertEquals("alert-pr-show", hits.get(0).get("&ec"));
		assertEquals("alert-pr-confirm", hits.get(1).get("&ec"));
		assertEquals(PET_DOCTOR, hits.get(1).get("&el"));
	}

	@Test
	public void promotionOfAnInstalledAppOpensTheApp() throws Exception {
		install("com.tp.android.halloweenmakeup");
		install("com.tp.android.princesssalon");
		// Pet Doctor is chosen while it is not installed, then installed with a launcher activity,
		// so that a launch intent can be resolved when the alert is clicked.
		startSpread();
		install(PET_DOCTOR);
		ComponentName launcher = new ComponentName(PET_DOCTOR, PET_DOCTOR + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		SpreadApi.showNormalAlert();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
		// Opening an installed app sends no click report.
		assertTrue(service.getRequests("adsClick").isEmpty());
	}

	@Test
	public void stringsAreEnglishByDefault() {
		assertEquals("Loading", LanguageUtil.getStringByKey("loading"));
		assertEquals("More Apps", LanguageUtil.getStringByKey("more_app"));
	}

	@Test
	@Config(qualifiers = "ja")
	public void stringsAreJapaneseWhenTheSystemLanguageIsJapanese() {
		assertEquals("読み込み中", LanguageUtil.getStringByKey("loading"));
		assertEquals("もっとアプリ", LanguageUtil.getStringByKey("more_app"));
	}
}
