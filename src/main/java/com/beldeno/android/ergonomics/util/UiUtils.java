/*
 * Small UI helpers: a feet-and-inches height conversion, a shared touch listener that dims pressed
 * views, date formatting and re-parsing, and a text scale picked from the screen size class.
 */
package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UiUtils {
	/**
	 * Instance method, so it needs a UiUtils object; 5 ft 7 in gives 60 + 7 = 67.
	 */
	public final int heightFtToIns(int ft, int ins) {
		int heightFt = ft * 12;
		int heightIns = heightFt + ins;
		return heightIns;
	}

	/**
	 * Shared OnTouchListener that dims a view while it is pressed, so all buttons
	 * across the application have the same touch feedback.
	 */
	public static final View.OnTouchListener buttonPress = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Alpha goes back to 1.0 on both UP and CANCEL, so a press that slides off and is
			// cancelled does not leave the view dimmed.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setAlpha(0.8f);
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					v.setAlpha(1.0f);
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setAlpha(1.0f);
					break;
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
	};

	public static String longForm(Date d) {
		// Formats in the device's default time zone and locale.
		DateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm a");
		return df.format(d);
	}

	/**
	 * Formats the instant in UTC, then parses that text in the default zone, so the result is
	 * shifted by the local offset: in a UTC+2 zone, 14:00 local becomes 12:00 UTC text and is read
	 * back as 12:00 local. Milliseconds are dropped, and a parse failure is logged and returns
	 * null.
	 */
	public static Date toUTC(Date inputDate) {
		SimpleDateFormat converter = new SimpleDateFormat("yyyyMMddHHmmss");
		converter.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date output = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			output = formatter.parse(converter.format(inputDate));
		} catch (ParseException e) {
			Log.e("TEST", e.getMessage());
		}
		return output;
	}

	/**
	 * Round-trips through a minute-level pattern in the default zone, so seconds and milliseconds
	 * are cut to zero; a parse failure returns null.
	 */
	public static Date toHR(Date inputDate) {
		SimpleDateFormat converter = new SimpleDateFormat("MMM dd, yyyy h:mm a");
		Date output = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy h:mm a");
			output = formatter.parse(converter.format(inputDate));
		} catch (ParseException e) {
			Log.e("TEST", e.getMessage());
		}
		return output;
	}
	
	/**
	 * Maps the screen size class to a scale of 3 for xlarge and 2 for large; small, normal and any
	 * unknown size give 1.
	 */
	public static int idealTextSize(Context context) {
	    int screenSize = context.getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK;

	    switch(screenSize) {
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	return 3;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	            return 2;
	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	        	return 1;
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	        	return 1;
	        default: 
	        	return 1;
	    }
	    
	}
	
	

}
