/*
 * Builds TestAppSpreadActivity under Robolectric against a local SpreadServiceStandIn, then prints
 * the alerts it shows. Robolectric only records the activity the demo starts, so this code builds
 * that activity itself from the recorded Intent. Its list rows are built through the adapter and
 * printed after their icons load.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.g6677.game.spread.R;
import com.g6677.game.spread.TestAppSpreadActivity;
import com.g6677.game.spread.TestMoreActivity;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.standin.SpreadServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the spread demo, TestAppSpreadActivity, against the spread service stand-in and prints
 * what the screen shows. Run: mvn -q test -Dtest=SpreadDemoStart
 */
@RunWith(RobolectricTestRunner.class)
public class SpreadDemoStart {

	@Test
	public void start() throws Exception {
		SpreadServiceStandIn service = DeviceHost.startSpreadService();
		System.out.println("Spread service stand-in at " + service.getAddress() + " on " + DeviceHost.SPREAD_DATA);

		TestAppSpreadActivity demo = Robolectric.buildActivity(TestAppSpreadActivity.class).setup().get();
		// Waits until SpreadApi says an alert can be shown. A ten-second timeout is ignored, so
		// the loop prints whatever dialogs exist by then.
		DeviceHost.idleUntil(() -> SpreadApi.getInstance().isPreparedToShowAlert());
		System.out.println("TestAppSpreadActivity shows:");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("  alert: " + DeviceHost.describe(dialog));
		}

		// This is the Intent the demo recorded. If the demo started nothing, it is null and the
		// next line throws.
		Intent next = shadowOf(demo).getNextStartedActivity();
		System.out.println("It starts " + next.getComponent().getShortClassName() + ", which shows:");
		TestMoreActivity more = Robolectric.buildActivity(TestMoreActivity.class, next).setup().get();
		// The loading view closing is what marks the list's data as ready.
		DeviceHost.idleUntil(() -> !PubShareService.getInstance().getPubLoadingView().isShowing());
		System.out.println("  title: " + ((TextView) more.findViewById(R.id.title_textview)).getText()
				+ "  [" + ((Button) more.findViewById(R.id.close_button)).getText() + "]");
		ListView list = (ListView) more.findViewById(R.id.content_listview);
		ListAdapter rows = list.getAdapter();
		List<View> shown = new ArrayList<View>();
		// Passing a null convertView builds a fresh row for each position, so every row exists
		// even though nothing lays the list out.
		for (int i = 0; i < rows.getCount(); i++) {
			shown.add(rows.getView(i, null, list));
		}
		// Icons arrive later on the main looper. This waits until every row's ImageView has a
		// drawable, for at most ten seconds, so a row can still print "(no icon)".
		DeviceHost.idleUntil(() -> shown.stream().allMatch(row -> icon(row).getDrawable() != null));
		for (View row : shown) {
			// Each row is its own View, so indexOf plus one gives its 1-based position.
			System.out.println("  row " + (shown.indexOf(row) + 1) + ": " + (icon(row).getDrawable() != null ? "(icon) " : "(no icon) ")
					+ ((TextView) row.findViewById(R.id.app_name)).getText()
					+ "  [" + ((Button) row.findViewById(R.id.free_button)).getText() + "]");
		}
		// Only the latest toast is shown, and it is null when no toast appeared.
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("  toast: " + toast);
		}
		service.stop();
	}

	/**
	 * Looks up a row's icon view by id, for the wait and the print above.
	 */
	private static ImageView icon(View row) {
		return (ImageView) row.findViewById(R.id.icon);
	}
}
