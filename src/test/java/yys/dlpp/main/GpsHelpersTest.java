/*
 * Checks the GPS step of the manhole form that the home map opens. manholeForm logs in an
 * inspector and starts Input_DamageMC with its extras. The near-photo button then either puts the
 * device fix into the X and Y fields and opens the photo popup, or, with every location provider
 * off, asks for GPS and opens the location settings.
 */
package yys.dlpp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import yys.dlpp.AppTestCase;
import yys.dlpp.R;
import yys.dlpp.business.Input_DamageMC;
import yys.dlpp.business.Photo_PopupWindows;

/** The GPS helpers (GPSPositioning, BDGPSPositioning) as the manhole form that the home map opens uses them. */
public class GpsHelpersTest extends AppTestCase {
	private static Input_DamageMC manholeForm() {
		login("13900000000", "310101", true);
		ProApplication.g_DamType = "4";
		// The extras place the form at 121.47, 31.23. Fields that later read 121.476 and 31.233
		// therefore show that the device fix replaced them.
		return start(Input_DamageMC.class, new Intent().putExtra("TitleType", "4").putExtra("RoadName", "").putExtra("RoadID", "")
				.putExtra("X", "121.47").putExtra("Y", "31.23").putExtra("ID", "").putExtra("DamageLocation", ""));
	}

	@Test
	public void nearPhotoTakesTheOwnPosition() throws Exception {
		deviceAt(31.2330, 121.4760);
		Input_DamageMC form = manholeForm();
		int toasts = ShadowToast.shownToastCount();
		form.findViewById(R.id.img_damage_jj).performClick();
		assertEquals("GPS定位成功", toastAfter(toasts));
		assertEquals("121.476", ((EditText) form.findViewById(R.id.txt_X)).getText().toString());
		assertEquals("31.233", ((EditText) form.findViewById(R.id.txt_Y)).getText().toString());
		assertEquals(Photo_PopupWindows.class.getName(), nextStarted(form).getComponent().getClassName());
	}

	@Test
	public void withLocationOffTheFormAsksForGps() throws Exception {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// Every provider that LocationManager lists is disabled, not just GPS.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		Input_DamageMC form = manholeForm();
		int toasts = ShadowToast.shownToastCount();
		form.findViewById(R.id.img_damage_jj).performClick();
		assertEquals("请开启GPS导航...", toastAfter(toasts));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(form).getAction());
	}
}
