/*
 * Runs CrazySurgeon's startup under Robolectric against a local SpreadServiceStandIn. It then does
 * the native scene's part by calling the registered GameHandlerInterface directly. The service and
 * GL ES 2.0 are set up before the activity is built, because setup() runs onCreate right away.
 * Results are only printed, and nothing is asserted.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cocos2d.diguo.template.GameHandlerInterface;
import com.cocos2d.diguo.template.PubShareService;
import com.flurry.android.FlurryAgent;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.standin.SpreadServiceStandIn;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tp.android.christmasmakeup.CrazySurgeon;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts Christmas Makeup's activity, CrazySurgeon, on a device with GL ES 2.0 against the spread
 * service stand-in, then does what the game's native code does once its scene is up, and prints
 * what the screen shows and what the stand-ins saw. Run: mvn -q test -Dtest=ChristmasMakeupStart
 */
@RunWith(RobolectricTestRunner.class)
public class ChristmasMakeupStart {

	@Test
	public void start() throws Exception {
		SpreadServiceStandIn service = DeviceHost.startSpreadService();
		System.out.println("Spread service stand-in at " + service.getAddress() + " on " + DeviceHost.SPREAD_DATA);
		DeviceHost.grantGlEs20();
		System.out.println("Starting CrazySurgeon on a device with OpenGL ES 2.0");
		CrazySurgeon game = Robolectric.buildActivity(CrazySurgeon.class).setup().get();
		// Waits for at least two dialogs. After ten seconds idleUntil returns false, which is
		// ignored, so the loop prints whatever was shown by then.
		DeviceHost.idleUntil(() -> ShadowDialog.getShownDialogs().size() >= 2);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("  alert: " + DeviceHost.describe(dialog));
		}

		System.out.println("The game's scene asks for its ads: loadAd(the game's layout), showAD(true)");
		// This is the handler the activity gave PubShareService during setup. If none was set it
		// is null, and the calls below throw.
		GameHandlerInterface handler = PubShareService.getInstance().getGameHandler();
		FrameLayout layout = DeviceHost.gameLayout(game);
		handler.loadAd(layout);
		handler.showAD(true);
		// Runs the work posted by loadAd and showAD, so the ad views are in the layout before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the layout's last child as the ad container, which holds only if loadAd added it
		// last.
		ViewGroup ads = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
		for (int i = 0; i < ads.getChildCount(); i++) {
			View banner = ads.getChildAt(i);
			// getRules has a nonzero entry at each verb index that is set. For example, a visible
			// banner with ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT prints ", bottom right,
			// visible".
			int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
			System.out.println("  banner in the game's layout: " + banner.getClass().getSimpleName()
					+ (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? ", top" : "")
					+ (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? ", bottom" : "")
					+ (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? " right" : "")
					+ (banner.getVisibility() == View.VISIBLE ? ", visible" : ", hidden"));
		}

		System.out.println("The game asks for a reward offer: sendRewardDownloadGetAppListRequest(\"100\")");
		SpreadApi.getInstance().sendRewardDownloadGetAppListRequest("100");
		// Idles until SpreadApi reports the reward offer ready, or until ten seconds pass.
		DeviceHost.idleUntil(() -> SpreadApi.getInstance().isPreparedForRewardDownload());

		System.out.println("Analytics: Flurry sessions open: " + FlurryAgent.getOpenSessions());
		// Each tracker keeps its hits instead of sending them, so every hit the game made is
		// printed here.
		for (Map.Entry<String, Tracker> tracker : GoogleAnalytics.getInstance(game).getTrackers().entrySet()) {
			for (Map<String, String> hit : tracker.getValue().getSentHits()) {
				System.out.println("  Google Analytics hit to " + tracker.getKey() + ": " + hit);
			}
		}
		service.stop();
	}
}
