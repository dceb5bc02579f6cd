/*
 * Shows a date picker. Save returns a Date at the start of the chosen day; any other button
 * cancels.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.beldeno.android.ergonomics.R;

import java.util.Calendar;

/**
 * Lets the user pick a day and returns it as a java.util.Date under "date". Cancel returns
 * RESULT_CANCELED.
 */
public class DateSelector extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Set Due Date");
		setContentView(R.layout.selector_date);
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.save_btn) {
			DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
			Calendar cal = Calendar.getInstance();
			// getInstance fills in the current time, and clearing it first zeroes the hour,
			// minute, second and millisecond. The Date is then midnight of the chosen day in the
			// default time zone.
			cal.clear();
			// DatePicker's month is zero-based, as Calendar's is, so it is passed on as is.
			cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			Intent returnIntent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("date", cal.getTime());
			returnIntent.putExtras(b);
			setResult(RESULT_OK, returnIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
