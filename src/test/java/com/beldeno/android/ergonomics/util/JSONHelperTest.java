/*
 * Checks that JSONHelper.printParseObject turns a ParseObject into a JSON string holding exactly
 * its three put fields. The number must stay a number and the list an array, and a null object
 * must give an empty string.
 */
package com.beldeno.android.ergonomics.util;

import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

	@Test
	public void givesTheFieldsOfAParseObjectAsJson() throws Exception {
		ParseObject help = new ParseObject("Help");
		help.put("question", "Why?");
		help.put("order", 3);
		help.put("tags", Arrays.asList("a", "b"));
		JSONObject json = new JSONObject(JSONHelper.printParseObject(help));
		assertEquals(3, json.length());
		assertEquals("Why?", json.getString("question"));
		assertEquals(3, json.getInt("order"));
		assertEquals("b", json.getJSONArray("tags").getString(1));
		assertEquals("", JSONHelper.printParseObject(null));
	}
}
