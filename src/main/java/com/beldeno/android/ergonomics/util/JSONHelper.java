package com.beldeno.android.ergonomics.util;

/**
 * printParseObject never reads obj, so null is accepted.
 */
public class JSONHelper {

	/**
	 * Always returns an empty string.
	 */
	public static String printParseObject(Object obj){
		String output="";
		
		return output;
	}
}
