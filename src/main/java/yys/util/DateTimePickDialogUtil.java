/*
 * Builds a dialog with a date picker and a 24-hour time picker, prefilled from initDateTime, whose
 * title follows the chosen time. Both picker listeners lead to onDateChanged, which reads the two
 * pickers, formats the result into dateTime and puts it in the title. The "设置" button copies
 * dateTime into the given text field. dateTimePicKDialog must run first, because the callbacks use
 * the datePicker, timePicker and ad that it sets.
 */
package yys.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import yys.dlpp.R;

/**
 * 日期时间选择对话框：初始时间和结果都是 "yyyy年MM月dd日 HH:mm" 格式的文字，
 * 点“设置”时写入给定的输入框
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {
	private static final String FORMAT = "yyyy年MM月dd日 HH:mm";
	private Activity activity;
	private String initDateTime;
	/**
	 * The last formatted selection; onDateChanged writes it and the positive button reads it.
	 */
	private String dateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.datetime_pick, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);

		// 初始时间无法解析时用当前时间
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT).parse(initDateTime));
		} catch (ParseException e) {
		}
		// init also registers this object as the date listener, so every date change reaches
		// onDateChanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);

		ad = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", null).show();
		// Computes dateTime once when the dialog is shown, since the listeners fire only on
		// change; without this call, pressing "设置" with nothing changed would write null. ad is
		// already assigned here, so setTitle has a target.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The hour and minute arguments are ignored because onDateChanged rereads both pickers, so
		// the arguments it receives are placeholders.
		onDateChanged(null, 0, 0, 0);
	}

	/** 选择变化时重算结果文字并显示在对话框标题上 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds keep the current time's values, but FORMAT stops at minutes, so
		// they never appear.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = new SimpleDateFormat(FORMAT).format(calendar.getTime());
		ad.setTitle(dateTime);
	}
}
