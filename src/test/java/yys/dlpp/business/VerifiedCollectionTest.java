/*
 * Tests the verified-collection forms for a city area and a suburb area, each opened with the
 * extras the damage detail passes for the checked report. Each test logs in as an inspector and
 * sets the area type. It fills the form in the order its validation demands, proving each missing
 * field through the submit button's toast, then adds a close-up and a distant photo and sends.
 * Finally it checks the last report the server received.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import yys.dlpp.R;
import yys.dlpp.main.ProApplication;

/** 核实采集 (verified collection), opened as the damage detail opens it for the checked report */
public class VerifiedCollectionTest extends CaptureTestCase {
	/**
	 * The report being verified: the city test expects its STATE to become "1" after sending, and
	 * the suburb test expects it back as HC_DamageID.
	 */
	static final String CHECKED = "{D0000000-0000-4000-8000-000000000002}";

	/** the extras PPGRDeteiledInfo puts for a road near the checked report */
	static Intent checking(Class<?> form, String road) {
		Bundle b = new Bundle();
		b.putString("TitleType", "1");
		b.putString("RoadName", road);
		b.putString("RoadID", "{R0000000-0000-4000-8000-000000000002}");
		b.putString("CB_Number", "2");
		b.putString("ORI_FacCode", "R002");
		b.putString("RSMeasure", "0");
		// The road's pile range runs from 0 to 1.6; the bridge test blanks both ends.
		b.putString("REMeasure", "1.6");
		b.putString("DamageLocation", "上海市黄浦区南京东路");
		b.putString("ID", "");
		b.putString("HC_DamageID", CHECKED);
		b.putString("X", "121.4801");
		b.putString("Y", "31.2352");
		// The user stands at the damage position, and the city report sends X back unchanged.
		b.putString("UserX", "121.4801");
		b.putString("UserY", "31.2352");
		return new Intent(RuntimeEnvironment.getApplication(), form).putExtras(b);
	}

	/** city: position, form and the two-step damage type from the code lists, quantity, two photos → C_Damage_CJ */
	@Test
	public void city() throws Exception {
		login("13900000000", "310101", true);
		ProApplication.setCityAreaType("C");
		Input_Damage_City city = start(Input_Damage_City.class, checking(Input_Damage_City.class, "南京东路"));
		assertEquals("道路位置不能为空！", toastOf(city, R.id.btn_bridgeinfo_title_state));
		// Each choose picks an entry by index from the list shown, and each choice clears the next
		// toast in turn: position, then form, then type.
		choose(3);
		assertEquals("道路形式不能为空！", toastOf(city, R.id.btn_bridgeinfo_title_state));
		choose(2);
		assertEquals("病害类型不能为空！", toastOf(city, R.id.btn_bridgeinfo_title_state));
		// The type takes two choices: the first list offers two groups, and index 0 and then index
		// 1 give B010102 in the report.
		assertArrayEquals(new CharSequence[] { "路面病害", "附属设施" }, choose(0));
		choose(1);
		assertEquals("病害量化不能为空！", toastOf(city, R.id.btn_bridgeinfo_title_state));
		((EditText) city.findViewById(R.id.txt_DamageNum)).setText("4");
		assertEquals("请添加近景采集照片！", toastOf(city, R.id.btn_bridgeinfo_title_state));
		// The first photo fills the close-up slot and the second the distant one.
		takePhoto(city, Color.RED);
		assertEquals("请添加远景采集照片！", toastOf(city, R.id.btn_bridgeinfo_title_state));
		takePhoto(city, Color.BLUE);
		send(city);

		JSONObject d = lastReport();
		assertEquals("C_Damage_CJ", d.getString("Action"));
		assertEquals("HC_Damage", d.getString("DLPPType"));
		// Choices from the code lists go out as codes: 200504 for position and 200403 for form.
		assertEquals("200504", d.getString("RoadDirection"));
		assertEquals("200403", d.getString("RoadType"));
		assertEquals("B010102", d.getString("DamageType"));
		assertEquals("4", d.getString("DamageNum"));
		assertEquals("121.4801", d.getString("X"));
		assertEquals("1", server.store().damage(CHECKED).getString("STATE"));
	}

	/** suburb: another road from nearinfo with its pile range, piles checked against it, damage type, two photos */
	@Test
	public void suburb() throws Exception {
		login("13900000000", "310101", true);
		ProApplication.setCityAreaType("S");
		Input_Damage_Suburb suburb = start(Input_Damage_Suburb.class,
				checking(Input_Damage_Suburb.class, "南京东路(0,1.6)"));
		suburb.findViewById(R.id.txt_RoadName).performClick();
		// The road list comes from nearinfo; entry 1 is 人民大道 with range 0 to 1.2, which fills the
		// end pile.
		assertEquals("人民大道(0,1.2)", choose(1)[1]);
		EditText start = suburb.findViewById(R.id.txt_DamageSubPileNoStart);
		EditText end = suburb.findViewById(R.id.txt_DamageSubPileNoEnd);
		assertEquals("1.2", end.getText().toString());
		start.setText("0.5");
		end.setText("1.5");
		// An end of 1.5 is past the range end of 1.2, while 0.9 fits inside it.
		assertEquals("输入止点桩号超出范围！", toastOf(suburb, R.id.btn_bridgeinfo_title_state));
		end.setText("0.9");
		assertEquals("病害类型不能为空！", toastOf(suburb, R.id.btn_bridgeinfo_title_state));
		assertArrayEquals(new CharSequence[] { "水毁", "塌方" }, choose(0));
		// Two choices of index 0 give the type that is sent as 1001.
		choose(0);
		((EditText) suburb.findViewById(R.id.txt_DamageSubNum)).setText("12");
		suburb.findViewById(R.id.txt_DamageSubSJLX).performClick();
		// Entry 0 of the source list is sent as 阻断事件.
		choose(0);
		suburb.findViewById(R.id.img_DamageSub_jj).performClick();
		takePhoto(suburb, Color.RED);
		suburb.findViewById(R.id.img_DamageSub_yj).performClick();
		takePhoto(suburb, Color.BLUE);
		send(suburb);

		JSONObject d = lastReport();
		assertEquals("C_Damage_CJ", d.getString("Action"));
		// The chosen road replaces the caller's RoadID.
		assertEquals("{R0000000-0000-4000-8000-000000000001}", d.getString("RoadID"));
		assertEquals("0.5", d.getString("RoadStartPoint"));
		assertEquals("0.9", d.getString("RoadEndPoint"));
		assertEquals("1001", d.getString("DamageType"));
		assertEquals("阻断事件", d.getString("DamSources"));
		assertEquals(CHECKED, d.getString("HC_DamageID"));
	}

	/** suburb bridge: no pile range from the caller, so any piles pass; damage type, quantity, two photos */
	@Test
	public void suburbBridgeIsReported() throws Exception {
		login("13900000000", "310101", true);
		ProApplication.setCityAreaType("S");
		// TitleType 2 with empty pile measures leaves no range, so 0.1 to 0.2 goes straight
		// through to the type check.
		Intent bridge = checking(Input_Damage_Suburb.class, "外白渡桥").putExtra("TitleType", "2")
				.putExtra("RSMeasure", "").putExtra("REMeasure", "");
		Input_Damage_Suburb suburb = start(Input_Damage_Suburb.class, bridge);
		((EditText) suburb.findViewById(R.id.txt_DamageSubPileNoStart)).setText("0.1");
		((EditText) suburb.findViewById(R.id.txt_DamageSubPileNoEnd)).setText("0.2");
		assertEquals("病害类型不能为空！", toastOf(suburb, R.id.btn_bridgeinfo_title_state));
		choose(0);
		choose(0);
		((EditText) suburb.findViewById(R.id.txt_DamageSubNum)).setText("3");
		suburb.findViewById(R.id.img_DamageSub_jj).performClick();
		takePhoto(suburb, Color.RED);
		suburb.findViewById(R.id.img_DamageSub_yj).performClick();
		takePhoto(suburb, Color.BLUE);
		send(suburb);

		JSONObject d = lastReport();
		assertEquals("C_Damage_CJ", d.getString("Action"));
		// The bridge report goes out with FacType 20.
		assertEquals("20", d.getString("FacType"));
	}
}
