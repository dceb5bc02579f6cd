package com.beldeno.android.ergonomics.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * These SimpleDateFormat instances are shared through static fields and use the default locale
     * and time zone, except zuluDF, which writes and reads UTC as its 'Z' says. SimpleDateFormat is
     * not synchronized.
     */
    public final static DateFormat shortDF;
    public final static DateFormat zuluDF;
    public final static DateFormat midForm;

    static {
        shortDF = new SimpleDateFormat("dd-MMM-yy");
        zuluDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        zuluDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        midForm = new SimpleDateFormat("MMM dd, yy h:mm a");
    }

    public static String dateLabel(Date date) {
        return shortDF.format(date);
    }

    public static String shortForm(Date d) {
        // Unlike dateLabel, a null date gives an empty string.
        return d == null ? "" : shortDF.format(d);
    }
    
    public static String midForm(Date d){
        return d == null ? "" : midForm.format(d);
    }

    public static String toParseJSONDateFormat(Date d) {
        return d == null ? "" : "{\"__type\": \"Date\",\"iso\": \""+zuluDF.format(d)+"\"}";
    }

    /**
     * @param date
     * @return a parsed date or null if the string cannot be parsed.
     */
    public static Date fromParseJSONDateFormat(String date) {

    	Date d = null;
    	
        try {
        	// check if it is a Parse date object, which holds an ISO string, otherwise try the short format
        	if (date.contains("__type")) {
	        	// Offset 7 skips `iso": "` (3 + 4 characters). 24 is the exact length of zuluDF
	        	// output (4+1+2+1+2+1+2+1+2+1+2+1+3+1). This relies on the spacing that
	        	// toParseJSONDateFormat writes. date must be non-null.
	        	String tmp = date.substring(date.indexOf("iso")+7,date.indexOf("iso")+31);
	            d = zuluDF.parse(tmp);
        	} else {
        		d = shortDF.parse(date);
        	}
        } catch (ParseException e) {
        }
        
        // midForm is the last fallback, so null is returned only when all formats fail.
        if (d == null){
        	try {
        		d = midForm.parse(date);
        	} catch (ParseException e) {
                e.printStackTrace();
        	}
        }
        return d;
    }

}
