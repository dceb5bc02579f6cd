/*
 * Gathers shared settings as static constants: a log tag, image dimensions, default login values,
 * a temp file name, service keys and an endpoint, and timeouts and intervals for data sync.
 */
package com.beldeno.android.ergonomics;

/**
 * All global configuration variables should appear here.
 *
 */
public class CONFIG {
	public static final String GLOBAL_LOG_TAG = "SBN Ergonomics";
	public static final int SBN_IMG_HEIGHT = 450;
	public static final int SBN_IMG_WIDTH = 450;
	public static final String DEFAULT_LOGIN = "";
	public static final String DEFAULT_PASSWORD = "";
	public static final String DEFAULT_COMPANY_NAME = "";
	public static final int IS_DEBUG_BUILD = 0;
	public static final String TMP_FILE_NAME = "sbntmp";
	public static final String PARSE_INITIAL_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	public static final String PARSE_INITIAL_CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";
	public static final String PARSE_NETWORK_CHECK = "https://api.parse.com/1/functions/networkCheck";
	public static final int PARSE_NETWORK_CHECK_TIMEOUT = 4000;
	public static final int DATA_SYNC_TIMEOUT = 120000;
	/**
	 * Evaluates to 86,400,000, one day in milliseconds, which still fits in an int.
	 */
	public static final int DATA_SYNC_INTERVAL = 1000*60*60*24;
	/**
	 * Evaluates to 1,800,000, thirty minutes in milliseconds.
	 */
	public static final int DATA_SYNC_ALARM_INTERVAL = 1000*60*30;
	public static final int DATA_SYNC_PARSE_SPEED = 2000;

	
}
