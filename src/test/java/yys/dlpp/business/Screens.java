package yys.dlpp.business;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import yys.dlpp.R;

/** What the tests of the detail screens share: finding and clicking shown texts, tabs, server pages. */
class Screens {
	/** the TextView in the tree that shows the text, or null */
	static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** clicks the view that holds the text, up levels from the TextView (a table row: 2) */
	static void clickText(View root, String text, int up) {
		View view = find(root, text);
		assertNotNull("no text " + text, view);
		for (int i = 0; i < up; i++) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** builds the Activity of a tab, as the TabHost would from its intent */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(Activity host, String tag) throws Exception {
		TabHost tabs = host.findViewById(android.R.id.tabhost);
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(content.getComponent().getClassName());
		return Robolectric.buildActivity(type, content).setup().get();
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** a page of the stand-in server, as a WebView would get it */
	static String read(String url) throws Exception {
		assertTrue(url, url.startsWith(getString(R.string.server_address) + "/"));
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
