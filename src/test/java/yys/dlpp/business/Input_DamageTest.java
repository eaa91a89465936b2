/*
 * Runs the photo form Input_Damage twice on CaptureTestCase's helpers, waiting each time until the
 * road field's tag holds the map centre's address. One run starts from the home map with
 * DamageType "0" and is sent as FacType "10". The other starts directly with DamageType "1", which
 * is sent as FacType "40" and must also ask for an owner unit. The report read back from
 * server.store() is then checked field by field.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import yys.dlpp.R;
import yys.dlpp.main.GatherMainMap;
import yys.dlpp.main.MainActivity;

public class Input_DamageTest extends CaptureTestCase {
	/** home map → 路害拍拍: the map centre and its address, two photos, Damage_CJ */
	@Test
	public void roadPhotoFromHomeMap() throws Exception {
		login("13800000000", "", false);
		MainActivity main = start(MainActivity.class, null);
		GatherMainMap home = (GatherMainMap) main.getLocalActivityManager().getActivity("Module_Home");
		home.findViewById(R.id.img_Road_Damage_Acquisite).performClick();
		Intent open = nextStarted(home);
		// The home button opens the form with DamageType "0", sent below as FacType "10".
		assertEquals("0", open.getStringExtra("DamageType"));
		Input_Damage input = start(Input_Damage.class, open);

		EditText road = input.findViewById(R.id.edt_RoadName);
		// The road field's tag stays empty until the address of the map centre arrives.
		waitFor("the address of the map centre", () -> !"".equals(road.getTag()));
		input.findViewById(R.id.img_damage_jj).performClick();
		File near = takePhoto(input, Color.RED);
		input.findViewById(R.id.img_damage_yj).performClick();
		File far = takePhoto(input, Color.BLUE);
		send(input);

		JSONObject d = lastReport();
		assertEquals("Damage_CJ", d.getString("Action"));
		assertEquals("10", d.getString("FacType"));
		assertEquals(road.getText().toString(), d.getString("ROADINFO"));
		assertEquals(LON, Double.parseDouble(d.getString("X")), 1e-5);
		assertEquals(LAT, Double.parseDouble(d.getString("Y")), 1e-5);
		// Photos are sent as MIME Base64. Decoded, they must match the JPEG bytes takePhoto wrote,
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(near.toPath()), Base64.getMimeDecoder().decode(d.getString("PIC1")));
		assertArrayEquals(Files.readAllBytes(far.toPath()), Base64.getMimeDecoder().decode(d.getString("PIC2")));
		assertEquals("true", shadowOf(input).getResultIntent().getStringExtra("Refresh"));
	}

	/** well-lid photo (DamageType "1", which no screen sends yet): the owner unit (getJGOfficeList, here a single
	 *  one) and both photos are asked for in turn */
	@Test
	public void wellLidPhotoAsksForOwnerAndPhotos() throws Exception {
		login("13900000000", "310101", true);
		// Removes the entries at indexes 1 and 2, so the owner list offers the single item
		// asserted below.
		server.store().jgOffices.subList(1, 3).clear();
		Input_Damage input = start(Input_Damage.class,
				new Intent(RuntimeEnvironment.getApplication(), Input_Damage.class).putExtra("DamageType", "1"));
		EditText road = input.findViewById(R.id.edt_RoadName);
		waitFor("the address of the map centre", () -> !"".equals(road.getTag()));
		// For DamageType "1" the owner is asked for before either photo.
		assertEquals("请选择权属单位！", toastOf(input, R.id.btn_bridgeinfo_title_state));
		assertArrayEquals(new CharSequence[] { "自来水公司" }, choose(0));
		// The chosen owner's code is kept as the view's tag and sent as JGQSDW.
		assertEquals("100701", input.findViewById(R.id.txt_officeName).getTag());
		assertEquals("请添加近景采集照片！", toastOf(input, R.id.btn_bridgeinfo_title_state));
		takePhoto(input, Color.RED);
		assertEquals("请添加远景采集照片！", toastOf(input, R.id.btn_bridgeinfo_title_state));
		takePhoto(input, Color.BLUE);
		send(input);

		JSONObject d = lastReport();
		assertEquals("40", d.getString("FacType"));
		assertEquals("1", d.getString("BHTYPE"));
		assertEquals("100701", d.getString("JGQSDW"));
		assertTrue(d.getString("PIC2").length() > 0);
	}
}
