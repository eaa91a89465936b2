/*
 * Lets the user pick a date and time on six NumberPicker wheels that start at the current moment,
 * and returns the choice as string extras. Each wheel gets its own change listener from initWheel,
 * and every listener refreshes the preview text. A change to the year or month also resets the day
 * wheel's maximum to the length of that month. The confirm button packs the values into an Intent
 * with RESULT_OK and finishes.
 */
package com.talvevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 时间拾取：年、月、日、时、分、秒六个滚轮，初始为当前时间。确定后以 Resultyear、Resultmonthl、
 * Resultday、Resulthour、Resultminute、Resulsecond 返回（月日时分秒补零为两位）；返回键不带数据。
 */
public class OnTouchTime extends Activity {
	private NumberPicker yearWheel;
	private NumberPicker monthWheel;
	private NumberPicker dayWheel;
	private NumberPicker hourWheel;
	private NumberPicker minuteWheel;
	private NumberPicker secondWheel;
	private TextView timeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.on_touch_time);
		timeTv = (TextView) findViewById(R.id.time_tv);
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// The year wheel spans from ten years before to ten years after the current year.
		yearWheel = initWheel(R.id.yearwheel, year - 10, year + 10, year);
		// Calendar months are zero-based, so one is added to get 1 to 12.
		monthWheel = initWheel(R.id.monthwheel, 1, 12, now.get(Calendar.MONTH) + 1);
		// The day wheel's upper bound starts at the length of the current month.
		dayWheel = initWheel(R.id.daywheel, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		hourWheel = initWheel(R.id.hourwheel, 0, 23, now.get(Calendar.HOUR_OF_DAY));
		minuteWheel = initWheel(R.id.minutewheel, 0, 59, now.get(Calendar.MINUTE));
		secondWheel = initWheel(R.id.secondwheel, 0, 59, now.get(Calendar.SECOND));
		// The listeners fire only on user changes, so the preview has to be filled once here,
		// after all six wheels exist.
		showTime();

		Button pickBt = (Button) findViewById(R.id.pick_bt);
		pickBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("Resultyear", String.valueOf(yearWheel.getValue()));
				// Callers must read the extras under these exact key spellings. The year is left
				// unpadded; the other fields are padded to two digits.
				data.putExtra("Resultmonthl", twoDigits(monthWheel.getValue()));
				data.putExtra("Resultday", twoDigits(dayWheel.getValue()));
				data.putExtra("Resulthour", twoDigits(hourWheel.getValue()));
				data.putExtra("Resultminute", twoDigits(minuteWheel.getValue()));
				data.putExtra("Resulsecond", twoDigits(secondWheel.getValue()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private NumberPicker initWheel(int id, int min, int max, int value) {
		NumberPicker wheel = (NumberPicker) findViewById(id);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		// The value is set after the range, so that it falls within the new bounds.
		wheel.setValue(value);
		wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 年或月变化时，日的范围随当月天数调整
				if (picker == yearWheel || picker == monthWheel) {
					Calendar c = Calendar.getInstance();
					c.clear();
					// clear() and day 1 make getActualMaximum depend only on year and month; for
					// example, February of a leap year gives 29.
					c.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
					// Lowering the maximum pulls the current value down with it, so day 31 becomes
					// 28 or 29 when switching to February.
					dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
				showTime();
			}
		});
		return wheel;
	}

	private void showTime() {
		timeTv.setText(yearWheel.getValue() + "-" + twoDigits(monthWheel.getValue()) + "-"
				+ twoDigits(dayWheel.getValue()) + " " + twoDigits(hourWheel.getValue()) + ":"
				+ twoDigits(minuteWheel.getValue()) + ":" + twoDigits(secondWheel.getValue()));
	}

	private static String twoDigits(int value) {
		// Only 0 to 9 gain a leading zero; for example, 7 becomes "07" while 12 stays "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
