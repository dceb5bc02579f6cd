package com.beldeno.android.ergonomics.util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The Parse date strings of DateUtils, on a device whose zone is not UTC (set before DateUtils loads). */
public class DateUtilsTest {

	private static TimeZone sZone;

	@BeforeClass
	public static void setZone() {
		sZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@AfterClass
	public static void restoreZone() {
		TimeZone.setDefault(sZone);
	}

	@Test
	public void parseDateIsWrittenInUtcAndReadBack() {
		Date d = new Date(1709646310123L);
		String json = DateUtils.toParseJSONDateFormat(d);
		assertEquals("{\"__type\": \"Date\",\"iso\": \"2024-03-05T13:45:10.123Z\"}", json);
		assertEquals(d, DateUtils.fromParseJSONDateFormat(json));
	}
}
