/*
 * Exercises app start-up end to end under Robolectric. A first run goes from the splash screen
 * through the agreement page and three cover pages to MainActivity. Later runs log in with saved
 * credentials from the splash screen before going on. Both tests share the default preferences,
 * which the app reads at start, and the test server, whose version and running state decide
 * whether an update offer appears and whether login succeeds. Each step starts the next activity
 * from the Intent the previous one launched.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;

/** The app's start: Splash → checkversion → agreement and quick start on the first run, MainActivity later. */
public class StartTest extends AppTestCase {
	/**
	 * The tests seed these preferences (first-run flag "FristTime", "LOGIN_USERID",
	 * "LOGIN_PASSWORDID") before starting SplashActivity, and check what the screens write back
	 * into them.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void firstRunThenSavedLoginAndUpdateOffer() throws Exception {
		// With empty preferences the splash screen takes this as a first run and opens the
		// agreement page.
		Intent next = nextStarted(start(SplashActivity.class, null));
		assertNull("same version: no update offer", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
		AgreementActivity agreement = start(AgreementActivity.class, next);
		// The page loads the rules preview from the configured server address, with the key value
		// passed through Uri.encode, so its braces arrive escaped.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_address)
				+ "//dlppserver/RulesPreview.jsp?keyValue=" + Uri.encode("{20140902-1401-4374-6000-7D10AA83B7E1}"),
				shadowOf((WebView) agreement.findViewById(R.id.webView_agreement)).getLastLoadedUrl());
		// Accepting must both record the first run in preferences and open the cover pages with
		// the FirstTime extra set.
		agreement.findViewById(R.id.agreement_bottom).performClick();
		next = nextStarted(agreement);
		assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("FirstTime"));
		assertEquals("1", prefs.getString("FristTime", ""));
		CoverActivity cover = start(CoverActivity.class, next);
		// Three clicks on the next button page through the cover before MainActivity is started.
		for (int i = 0; i < 3; i++) {
			cover.findViewById(R.id.cover_next).performClick();
		}
		assertEquals(MainActivity.class.getName(), nextStarted(cover).getComponent().getClassName());

		// a later run: the saved inspector logs in, after the offer of the newer version is put off
		prefs.edit().putString("LOGIN_USERID", "13900000000").putString("LOGIN_PASSWORDID", "123456").commit();
		// A server version above the app's makes the splash screen show the update dialog, which
		// appears asynchronously, hence the wait.
		server.store().serverVersion = 2;
		SplashActivity splash = start(SplashActivity.class, null);
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(offer).getTitle());
		// Declining the offer lets start-up go on to the saved login and then to MainActivity.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// The successful login fills ProApplication with this account's identity, inspector role,
		// office and area type as the test server returns them.
		assertEquals("13900000000", ProApplication.getUserID());
		assertTrue(ProApplication.getInspector());
		assertEquals("310101", ProApplication.getOfficeID());
		assertEquals("city patrol rights only", "C", ProApplication.getCityAreaType());
	}

	@Test
	public void citizenLoginFailedLoginAndServerDownGoOnToMain() throws Exception {
		// The saved first-run flag makes the splash screen skip the agreement, and the saved
		// password is one the server refuses.
		prefs.edit().putString("FristTime", "1").putString("LOGIN_USERID", "13800000000")
				.putString("LOGIN_PASSWORDID", "654321").commit();
		SplashActivity splash = start(SplashActivity.class, null);
		// A failed login still ends at MainActivity and reports the failure in a toast.
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());

		// the saved citizen logs in; only an inspector's login sets the patrol area
		prefs.edit().putString("LOGIN_PASSWORDID", "123456").commit();
		splash = start(SplashActivity.class, null);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(ProApplication.getInspector());
		assertEquals("", ProApplication.getCityAreaType());

		// With the server stopped, start-up still ends at MainActivity, with no update offer and
		// no logged-in user.
		server.stop();
		splash = start(SplashActivity.class, null);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertNull("no update offer", ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ProApplication.CheckUserLoginState(splash));
	}
}
