/*
 * Drives the citizen feedback form from start to submit under Robolectric. A logged-in user fills
 * in the number, reporter and phone, picks a time through the dialog that the time field opens,
 * and takes a photo. The toast from the submit button proves each missing field in turn. The last
 * report the server received is then compared field by field, including the photo bytes after
 * Base64 decoding.
 */
package yys.dlpp.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import yys.dlpp.R;

public class PPCitizenFeedBackTest extends CaptureTestCase {
	/** 市民件 (opened as the home page's button opens it): number, reporter, phone, a picked time, a photo → Damage_CJ */
	@Test
	public void citizenCase() throws Exception {
		login("13800000000", "", false);
		// The default time has minute precision, so it is bracketed by timestamps taken before and
		// after start; if the minute rolls over during start, either one matches.
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		PPCitizenFeedBack fb = start(PPCitizenFeedBack.class,
				new Intent(RuntimeEnvironment.getApplication(), PPCitizenFeedBack.class).putExtra("DamageType", "0"));
		EditText time = fb.findViewById(R.id.edt_fktime);
		String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		assertTrue(time.getText().toString().equals(before) || time.getText().toString().equals(after));

		// Validation follows field order: with everything empty the number is named first, and
		// once number and reporter are filled the phone is the next complaint.
		assertEquals("请输入编号", toastOf(fb, R.id.btn_submit1));
		((EditText) fb.findViewById(R.id.edt_fnum)).setText("SMJ-001");
		((EditText) fb.findViewById(R.id.edt_fkuser)).setText("王先生");
		assertEquals("请输入联系电话", toastOf(fb, R.id.btn_submit1));
		((EditText) fb.findViewById(R.id.edt_fkphone)).setText("13512345678");

		long now = SystemClock.uptimeMillis();
		time.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A touch down on the time field opens a dialog holding a date picker and a time picker.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2014, 8, 3);
		((TimePicker) picker.findViewById(R.id.timepicker)).setHour(14);
		((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(44);
		confirm();
		// DatePicker months are zero-based, so the 8 set above shows as 09.
		assertEquals("2014年09月03日 14:44", time.getText().toString());

		// Every text field now holds a value, so the photo is the only item still missing.
		assertEquals("请拍摄照片..", toastOf(fb, R.id.btn_submit1));
		fb.findViewById(R.id.img_picture).performClick();
		File photo = takePhoto(fb, Color.RED);
		fb.findViewById(R.id.btn_submit1).performClick();
		// The submit completes in the background, so the test polls until the activity finishes
		// before reading the report.
		waitFor("the case", () -> fb.isFinishing());

		JSONObject d = lastReport();
		assertEquals("1", d.getString("SubmitType"));
		assertEquals("SMJ-001", d.getString("FKNUM"));
		assertEquals("王先生", d.getString("FKUSER"));
		assertEquals("13512345678", d.getString("FKPHONE"));
		assertEquals("2014年09月03日 14:44", d.getString("FKTIME"));
		assertEquals("13800000000", d.getString("CJR"));
		// MIME decoding tolerates line breaks in the Base64 text, and the decoded bytes must equal
		// the photo file exactly.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.getMimeDecoder().decode(d.getString("FKPICTURE")));
	}
}
