package yys.dlpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dlppserver.DlppServer;
import yys.dlpp.main.ProApplication;

/**
 * Base of the app's Robolectric tests: a fresh stand-in dlppserver (seeded data) on the port of the
 * setting server_address for every test, a logged-out app, and waiting for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	protected DlppServer server;

	@Before
	public void startServer() throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_address)).getPort();
		for (int tries = 0; server == null; tries++) {
			try {
				server = DlppServer.start(port);
			} catch (BindException e) {
				if (tries == 600) {
					throw e;
				}
				Thread.sleep(100); // another build's tests hold the port
			}
		}
		login("", "", false);
		ProApplication.setCityAreaType("");
		ProApplication.g_DamType = "1";
		ProApplication.g_lastPos = "";
	}

	/** pauses and destroys the activities the test started, so that their timers and workers end with the test */
	@After
	public void stopServer() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyFinished) {
			}
		}
		started.clear();
		server.stop();
	}

	/** the app's logged-in state, as PPLogin leaves it ("" = logged out) */
	protected static void login(String userId, String officeId, boolean inspector) {
		ProApplication.setUserID(userId);
		ProApplication.setOfficeID(officeId);
		ProApplication.setInspector(inspector);
		ProApplication.setRights(userId.length() == 0 ? "" : "<城区巡视>1</城区巡视><郊区巡视></郊区巡视><采集类型>路害拍拍,井盖采集,市民件</采集类型><台帐管理>台帐新增</台帐管理>");
	}

	/** the device's GPS on, with a fix at lat/lon (degrees), and the location permission granted */
	protected static void deviceAt(double lat, double lon) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** starts the activity in front of the one started before, which pauses as on a device */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (!started.isEmpty() && !started.get(started.size() - 1).get().isFinishing()) {
			started.get(started.size() - 1).pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** runs the main looper until the condition holds (worker threads answer through Handlers) */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** waits for the next toast and returns its text */
	protected static String toastAfter(int shownBefore) throws InterruptedException {
		waitFor("a toast", () -> ShadowToast.shownToastCount() > shownBefore);
		return ShadowToast.getTextOfLatestToast();
	}

	/** waits for the activity to start another one and returns its intent */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
