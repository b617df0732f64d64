package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.standin.SpreadServiceStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The device's and the host's part in the start commands: the spread service stand-in, a device
 * with GL ES 2.0, the main looper idled while answers arrive, and what the screen shows.
 */
public final class DeviceHost {

	public static final String SPREAD_DATA = "stubs/spread-apps.json";

	private DeviceHost() {
	}

	/** Starts the spread service stand-in on the shipped data and points spread at it. */
	public static SpreadServiceStandIn startSpreadService() throws Exception {
		SpreadServiceStandIn service = new SpreadServiceStandIn(
				new String(Files.readAllBytes(Paths.get(SPREAD_DATA)), "UTF-8"));
		pointSpreadAt(service.start());
		return service;
	}

	/** Points every spread address at the service at this address. */
	public static void pointSpreadAt(String address) {
		Constance.SPREAD_SERVER_ADDRESS = address + "GameManage/mobile.shtml?";
		Constance.SPREAD_SERVER_BACKUP_ADDRESS = address + "GameManage/mobile.shtml?";
		Constance.SPREAD_SERVER_REWARD_ADDRESS = address + "GameManage3/rewardCoin.shtml?";
		Constance.SPREAD_SERVER_REWARD_UPLOAD_ADDRESS = address + "GameManage3/userAppInstall.shtml?";
		Constance.SPREAD_SERVER_REWARD_CHECK_ADDRESS = address + "GameManage3/appRewardConf.shtml?";
	}

	/** Makes the device one with OpenGL ES 2.0. */
	public static void grantGlEs20() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(info);
	}

	/** The game's FrameLayout, which the engine set as the content. */
	public static FrameLayout gameLayout(Activity game) {
		return (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the main looper until the condition holds, for ten seconds at the most. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** A dialog as the screen shows it: title, message and buttons. */
	public static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
			text.append(shadow.getTitle()).append(" | ").append(shadow.getMessage());
			for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().length() > 0) {
					text.append(" [").append(button.getText()).append("]");
				}
			}
		}
		return text.append(dialog.isShowing() ? "" : " (closed)").toString();
	}
}
