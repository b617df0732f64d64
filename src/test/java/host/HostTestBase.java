/*
 * Gives each test a fresh start: singletons are cleared, the local spread service runs on the
 * shipped data with every spread address pointed at it, and System.out is captured so lines
 * printed by the game's native side can be checked. stopHost restores System.out and stops the
 * service. startGame, idleUntil, install and serveAlways are the shared steps the tests are built
 * from.
 */
package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.g6677.spread.SpreadApi;
import com.tp.android.christmasmakeup.CrazySurgeon;
import com.g6677.spread.standin.SpreadServiceStandIn;
import com.g6677.spread.util.AnalyticsSupport;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each test: fresh singletons, the spread service stand-in on the shipped data, the output captured. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

	/** An address where nothing answers. */
	protected static final String DEAD_ADDRESS = "http://127.0.0.1:1/";

	protected Application app;
	protected SpreadServiceStandIn service;
	/**
	 * Collects everything printed during one test; output() returns all of it, and callers slice
	 * it themselves.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void startHost() throws Exception {
		// Cleared before anything else, so no instance from the previous test is used again.
		resetSingletons();
		app = RuntimeEnvironment.getApplication();
		service = DeviceHost.startSpreadService();
		stdout = System.out;
		// Autoflush is on, so printed text is already in the buffer when output() reads it.
		System.setOut(new PrintStream(output, true, "UTF-8"));
	}

	/** As when the app's process starts anew. */
	protected static void resetSingletons() throws Exception {
		// Each listed class keeps its instance in a static field named INSTANCE, which is set to
		// null here; getDeclaredField throws if a class has no such field, and that fails the
		// test. Preferences and other stored data are kept, which the second start in
		// SpreadApiTest relies on.
		for (Class<?> singleton : new Class<?>[] {SpreadApi.class, com.g6677.spread.service.PubShareService.class,
				com.cocos2d.diguo.template.PubShareService.class, AnalyticsSupport.class, GoogleAnalytics.class}) {
			Field instance = singleton.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void stopHost() {
		// Restored first, so a failure while stopping the service still leaves System.out working.
		System.setOut(stdout);
		service.stop();
	}

	/** What was printed, by the game library among others. */
	protected String output() throws Exception {
		return output.toString("UTF-8");
	}

	/** Starts the game on a device with GL ES 2.0, until spread shows its two alerts. */
	protected static ActivityController<CrazySurgeon> startGame() throws InterruptedException {
		// Granted before the activity is built, because the game checks the GL ES version during
		// setup.
		DeviceHost.grantGlEs20();
		ActivityController<CrazySurgeon> controller = Robolectric.buildActivity(CrazySurgeon.class).setup();
		// Two shown dialogs means spread has put up both of its alerts.
		idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
		return controller;
	}

	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// DeviceHost.idleUntil returns false once ten seconds have passed.
		assertTrue("timed out", DeviceHost.idleUntil(condition));
	}

	/**
	 * The package is added with no activities, so launching it needs more setup, as
	 * promotionOfAnInstalledAppOpensTheApp shows.
	 */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Serves this answer to every request; returns the address. */
	protected static String serveAlways(final String answer) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer.getBytes("UTF-8");
			// The body's length is sent as the content length, and close ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The address ends with a slash, like DEAD_ADDRESS, so callers can append a path to it.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
