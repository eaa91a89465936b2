package yys.dlpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dlppserver.DlppServer;

/**
 * The app's start command (README): starts the stand-in dlppserver on the port of the setting
 * server_address, launches the manifest's launcher activity under Robolectric, follows the start
 * path (runs the main looper, waits for the worker threads, clicks on through the agreement and the
 * quick-start pages, answers an update offer with "later") and prints every screen it reaches with
 * the texts it shows. It starts the app twice: the first run and a later run.
 * Run with: mvn -q process-test-classes exec:exec@launch
 * A saved login: DLPP_USER=13800000000 DLPP_PWD=123456 mvn -q process-test-classes exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	/** the view that leads on from a screen of the start path */
	private static final String[][] GO_ON = { { "AgreementActivity", "agreement_bottom" }, { "CoverActivity", "cover_next" } };
	/** how long a screen may stay without leading on before the start counts as ended */
	private static final long QUIET_MS = 4000;

	private Application app;
	private AlertDialog seenDialog;
	private int seenToasts;
	private String pageUrl;
	private String pageText;

	@Test
	public void launch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		int port = Uri.parse(app.getString(R.string.server_address)).getPort();
		DlppServer server = DlppServer.start(port);
		try {
			if (System.getenv("DLPP_USER") != null) {
				PreferenceManager.getDefaultSharedPreferences(app).edit()
						.putString("LOGIN_USERID", System.getenv("DLPP_USER"))
						.putString("LOGIN_PASSWORDID", String.valueOf(System.getenv("DLPP_PWD"))).commit();
			}
			System.out.println("== 首次启动 (server " + app.getString(R.string.server_address) + ")");
			run();
			System.out.println("== 再次启动");
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			if (intent.getComponent() == null) {
				System.out.println("-> " + intent.getAction() + " " + intent.getData());
				return;
			}
			String name = intent.getComponent().getClassName();
			System.out.println("[" + name + "]");
			Activity activity;
			try {
				activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			} catch (Throwable e) {
				System.out.println("  failed: " + e);
				return;
			}
			intent = follow(activity);
		}
	}

	/** runs the screen until it starts the next activity (returned) or stays quiet (null) */
	private Intent follow(Activity activity) throws Exception {
		List<String> shown = new ArrayList<String>();
		long quietEnd = System.currentTimeMillis() + QUIET_MS;
		while (System.currentTimeMillis() < quietEnd) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			List<String> texts = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
			if (!texts.equals(shown)) {
				for (String text : texts) {
					System.out.println("  " + text);
				}
				shown = texts;
				quietEnd = System.currentTimeMillis() + QUIET_MS;
			}
			if (ShadowToast.shownToastCount() > seenToasts) {
				seenToasts = ShadowToast.shownToastCount();
				System.out.println("  提示：" + ShadowToast.getTextOfLatestToast());
			}
			answerDialog();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			for (String[] goOn : GO_ON) {
				if (activity.getClass().getSimpleName().equals(goOn[0])) {
					View v = activity.findViewById(app.getResources().getIdentifier(goOn[1], "id", app.getPackageName()));
					System.out.println("  点击：" + (v instanceof TextView ? ((TextView) v).getText() : goOn[1]));
					v.performClick();
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** prints a newly shown dialog and answers it with its negative ("later") button, else its positive one */
	private void answerDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog == seenDialog || !dialog.isShowing()) {
			return;
		}
		seenDialog = dialog;
		System.out.println("  对话框：" + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (b == null || b.getVisibility() != View.VISIBLE) {
			b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		}
		if (b != null) {
			System.out.println("  点击：" + b.getText());
			b.performClick();
		}
	}

	/** the texts a view tree shows; a WebView's page is fetched from the stand-in server and shown as text */
	private List<String> texts(View view, List<String> into) throws Exception {
		if (!view.isShown()) {
			return into;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			into.add("网页 " + url + page(url));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	private String page(String url) {
		if (url == null || !url.startsWith(app.getString(R.string.server_address))) {
			return "";
		}
		if (!url.equals(pageUrl)) {
			pageUrl = url;
			try (InputStream in = new URL(url).openStream()) {
				String html = new String(in.readAllBytes(), "UTF-8");
				pageText = ": " + html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
			} catch (Exception e) {
				pageText = ": " + e;
			}
		}
		return pageText;
	}
}
