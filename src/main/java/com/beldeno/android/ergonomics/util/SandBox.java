/*
 * Standalone console experiments: main prints the current time as an ISO-style UTC stamp, and the
 * other methods try string tokenizing, JSON building and an additive number sequence.
 */
package com.beldeno.android.ergonomics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SandBox {
	public static void main (String [] args) {
		
		// print the current time in UTC

		SimpleDateFormat inFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		inFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Date inDate = new Date();

		// The quoted T is a literal separator, and Z prints the numeric offset, which is +0000
		// because the zone is set to UTC.
		SimpleDateFormat outFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		outFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String output = outFormatter.format(inDate);

		System.out.println(output);
		
	}
	
	public static void formatTest() {
		System.out.println("------------");
		String s = "P-FOO|BAR";
		// Dropping the first two characters leaves "FOO|BAR", which the tokenizer splits on '|'
		// into FOO and BAR; the third slot keeps its "" value. More than three tokens would throw
		// ArrayIndexOutOfBoundsException.
		String tmp = s.substring(2);
		System.out.println(tmp);
		String [] array = new String[] { "", "", "" };
		StringTokenizer st = new StringTokenizer(tmp,"|");
		System.out.println("------------");
		int i = 0;
		while (st.hasMoreTokens()){
			array[i++] = st.nextToken();
		}
		System.out.println(array[0] +" | "+ array[1] +" | "+ array[2]+ " ");
		System.out.println("------------");
		
	}

	
	
	public void json() throws JSONException {

		JSONObject obj = new JSONObject();
		obj.put("a", "A");
		obj.put("b", "B");
		obj.put("c", "C");
		obj.put("d", "D");

		JSONArray jsonArray = new JSONArray();

	}
	
	/** 
	 * Print fibonnacci series.
	 * @param n no of items in the series.
	 * @return last item in the series.
	 */
	public static int f(int n) {
	        // Starts from 1 and 2 and prints each new sum: n = 3 prints 3, 5, 8 and returns 8; n
	        // of 0 or less skips the loop and returns 0.
	        int three = 0;
	        int one = 1;
	        int two = 2;
	        for (int i = 0; i < n; i++) {
	                three = one+two;
	                one = two;
	                two = three;
	                System.out.println("-   "+three);
	        }
	        return three;    
	}
	
	
}
