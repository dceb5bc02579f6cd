package com.beldeno.android.ergonomics.util;

import com.parse.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * printParseObject gives "" for null or for anything that is not a ParseObject.
 */
public class JSONHelper {

	/**
	 * Gives the object's fields as JSON text. A value JSON cannot hold, such as a pointer, is
	 * written as its toString().
	 */
	public static String printParseObject(Object obj){
		String output="";
		if (obj instanceof ParseObject) {
			ParseObject po = (ParseObject) obj;
			JSONObject json = new JSONObject();
			try {
				for (String key : po.keySet()) {
					Object value = JSONObject.wrap(po.get(key));
					json.put(key, value != null ? value : String.valueOf(po.get(key)));
				}
				output = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return output;
	}
}
