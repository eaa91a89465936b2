/*
 * Walks MainActivity's three tabs. Each tab embeds its module's activity window in containerBody,
 * the user tab depends on who is logged in, and two back presses in a row finish the activity.
 * shown() checks that exactly one window is embedded and that it is the current local activity's,
 * then returns that activity's class.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.business.PPLogin;
import yys.dlpp.business.PPUserMain;
import yys.dlpp.business.PPUserMainInspector;

/** The three-tab shell as SplashActivity opens it. */
public class MainActivityTest extends AppTestCase {
	private static Class<?> shown(MainActivity main) {
		FrameLayout container = main.findViewById(R.id.containerBody);
		assertEquals(1, container.getChildCount());
		// This is an identity comparison: the single child must be that very decor view.
		assertTrue(container.getChildAt(0) == main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
		return main.getLocalActivityManager().getCurrentActivity().getClass();
	}

	@Test
	public void tabsEmbedTheirModulesAndBackTwiceExits() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertEquals(GatherMainMap.class, shown(main));

		// logged out: the user tab opens the login screen and the home map stays
		main.findViewById(R.id.fra_my).performClick();
		Intent login = nextStarted(main);
		assertEquals(PPLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("tab6", login.getStringExtra("Type"));
		assertEquals(GatherMainMap.class, shown(main));

		// A citizen gets PPUserMain on the user tab; the inspector logged in below gets
		// PPUserMainInspector.
		login("13800000000", "", false);
		main.findViewById(R.id.fra_my).performClick();
		assertEquals(PPUserMain.class, shown(main));
		main.findViewById(R.id.fra_more).performClick();
		assertEquals(MoreItemsActivity.class, shown(main));
		login("13900000000", "310101", true);
		main.findViewById(R.id.fra_my).performClick();
		assertEquals(PPUserMainInspector.class, shown(main));
		main.findViewById(R.id.fra_dlpp).performClick();
		assertEquals(GatherMainMap.class, shown(main));

		// The first back press only toasts and keeps the activity open; the second finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
