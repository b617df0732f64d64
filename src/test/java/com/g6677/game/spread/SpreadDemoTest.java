/*
 * Drives the demo activities against the local spread service and its shipped app data, checking
 * what the user sees: the two spread alerts, the More Apps list and its error toast. openMoreApps
 * starts the more-apps screen and returns once PubShareService's loading view has hidden, which is
 * when the list request has been answered. name reads one row's appName from the adapter's JSON
 * items. A test that changes Constance.SPREAD_SERVER_ADDRESS needs no cleanup, because
 * HostTestBase points every spread address at a new service before each test.
 */
package com.g6677.game.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.service.PubShareService;

import host.HostTestBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpreadDemoTest extends HostTestBase {

	/**
	 * The list is filled from an answer that arrives off the main thread, so a fixed delay would
	 * not do; idleUntil keeps running the main looper until the loading view hides, and fails the
	 * test after ten seconds.
	 */
	private TestMoreActivity openMoreApps() throws InterruptedException {
		TestMoreActivity more = Robolectric.buildActivity(TestMoreActivity.class).setup().get();
		idleUntil(() -> !PubShareService.getInstance().getPubLoadingView().isShowing());
		return more;
	}

	/**
	 * The adapter's items are the JSONObjects of the app list, and getString throws if a row has
	 * no appName.
	 */
	private static String name(ListAdapter rows, int i) throws Exception {
		return ((JSONObject) rows.getItem(i)).getString("appName");
	}

	@Test
	public void demoShowsBothAlertsAndOpensMoreApps() throws Exception {
		TestAppSpreadActivity demo = Robolectric.buildActivity(TestAppSpreadActivity.class).setup().get();
		// Setting up the demo activity starts spread; isPreparedToShowAlert turning true means the
		// start answer has been handled.
		idleUntil(() -> SpreadApi.getInstance().isPreparedToShowAlert());
		// The titles go into a set, so a size of 2 means two alerts with different titles were
		// shown; only the update alert is checked by its text.
		Set<CharSequence> titles = new HashSet<CharSequence>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			titles.add(shadowOf((AlertDialog) dialog).getTitle());
		}
		assertTrue(titles.contains("Update to version: 1.1"));
		assertEquals(2, titles.size());
		// After its alerts the demo starts the more-apps screen, which the shadow records as the
		// next started activity.
		Intent next = shadowOf(demo).getNextStartedActivity();
		assertEquals(TestMoreActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void moreAppsListsAppsNotInstalledByWeightAndOpensTheTappedOne() throws Exception {
		TestMoreActivity more = openMoreApps();
		assertEquals("More Apps", ((TextView) more.findViewById(R.id.title_textview)).getText());
		ListView list = (ListView) more.findViewById(R.id.content_listview);
		ListAdapter rows = list.getAdapter();
		// this app is installed; the weight 40 group first, in any order, then weight 20
		assertEquals(3, rows.getCount());
		// Rows 0 and 1 share weight 40 and have no fixed order, so they are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("Halloween Makeup", "Princess Salon")),
				new HashSet<String>(Arrays.asList(name(rows, 0), name(rows, 1))));
		assertEquals("Pet Doctor", name(rows, 2));
		// getView with a null convertView builds a fresh row for position 2, whose button must
		// read FREE.
		Button free = (Button) rows.getView(2, null, list).findViewById(R.id.free_button);
		assertEquals("FREE", free.getText());

		// Clicking row 2 (Pet Doctor) reports the click, and the loading view hides once that
		// report is answered; the store page is opened after that.
		list.performItemClick(null, 2, 2);
		idleUntil(() -> !PubShareService.getInstance().getPubLoadingView().isShowing());
		assertEquals("com.tp.android.petdoctor", service.getRequests("adsClick").get(0).get("clickAppId"));
		// A click from this list is reported with alertType 4, while the promotion alert reports 1
		// (see SpreadApiTest).
		assertEquals("4", service.getRequests("adsClick").get(0).get("alertType"));
		assertEquals("market://details?id=com.tp.android.petdoctor", shadowOf(more).getNextStartedActivity().getDataString());

		more.findViewById(R.id.close_button).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void moreAppsDropsInstalledApps() throws Exception {
		// With Halloween Makeup installed, only Princess Salon is left in the weight 40 group, so
		// the order of the two remaining rows is fixed.
		install("com.tp.android.halloweenmakeup");
		ListAdapter rows = ((ListView) openMoreApps().findViewById(R.id.content_listview)).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Princess Salon", name(rows, 0));
		assertEquals("Pet Doctor", name(rows, 1));
	}

	@Test
	public void failedOrRefusedAppListShowsTheError() throws Exception {
		// Both a failed connection and a status 0 answer must end in the same toast; the second
		// case must also leave the list empty.
		Constance.SPREAD_SERVER_ADDRESS = DEAD_ADDRESS;
		openMoreApps();
		assertEquals("Get app list error!", ShadowToast.getTextOfLatestToast());

		// Cleared so that the next check sees only the toast from the status 0 answer and not the
		// one left by the dead address.
		ShadowToast.reset();
		Constance.SPREAD_SERVER_ADDRESS = serveAlways("{\"status\":0}");
		ListView list = (ListView) openMoreApps().findViewById(R.id.content_listview);
		assertEquals("Get app list error!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}
}
