/*
 * Checks that the current evaluation, or a saved draft, has every required answer. Answers are
 * read as strings under the keys "initial-N", "measurement-N" and "evaluation-N", where N runs
 * from 1 to the matching CONSTANTS count, plus "photo1path" and "photo2path". A null or empty
 * value counts as missing. validate and validateDraft stop at the first gap and return a code,
 * while validateAndProvideString gathers the gaps into one message. The getXxxQsFilled helpers
 * count answered fields instead.
 */
package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.util.Log;

import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;

public class EvaluationValidator {
	
	/**
	 * Result codes of validate and validateDraft. Each code is also the index of its message in
	 * MISSING_TEXT; for example MISSING_MEASUREMENTS (3) selects the Measurements line.
	 */
	private static int MISSING_NOTHING = 0;
	private static int MISSING_INIT = 1;
	private static int MISSING_PHOTOS = 2;
	private static int MISSING_MEASUREMENTS = 3;
	private static int MISSING_EVALS = 4;
	
	public static String[] MISSING_TEXT = {
		"All required information is present!",
		"Missing some required information in Initial Evaluation.",
		"Missing some photo data! Please take both photos to complete the evaluation",
		"Missing some required information in Measurements.",
		"Missing some required information in Evaluation Questions",
	};
	
	/**
	 * Checks the groups in this order: initial, measurements, evaluations, photos. It returns at
	 * the first missing field, so the caller only learns the earliest gap. For example, a blank
	 * initial-2 and no photos give MISSING_INIT and a toast for question #2. Missing photos give a
	 * log line but no toast.
	 */
	public static int validate(Context mContext){
		for(int i = 0; i<CONSTANTS.INITIAL_COUNT; i++){
			String fieldname = "initial-" + (i+1);
			String value= LocalData.getString(mContext, fieldname, "");
			
			// Index 3 is the field "initial-4", so question #4 is never required; its value is
			// read but not checked.
			if(i==3) continue;// weight is allowed to be blank
			if(value==null || value.equalsIgnoreCase("")){
				Toaster.pop(mContext, "Missing Initial Evaluation question #" + (i+1));
				return MISSING_INIT;
			}
		}
		for(int i = 0; i<CONSTANTS.MEASUREMENTS_COUNT; i++){
			String fieldname = "measurement-" + (i+1);
			String value= LocalData.getString(mContext, fieldname, "");
			if(value==null || value.equalsIgnoreCase("")){
				Toaster.pop(mContext, "Missing Measurement question #" + (i+1));
				return MISSING_MEASUREMENTS;
			}
		}
		for(int i = 0; i<CONSTANTS.EVALUATIONS_COUNT; i++){
			String fieldname = "evaluation-" + (i+1);
			String value= LocalData.getString(mContext, fieldname, "");
			if(value==null || value.equalsIgnoreCase("")){
				Toaster.pop(mContext, "Missing Evaluation Question #" + (i+1));
				return MISSING_EVALS;
			}
		}
		String photo1 = LocalData.getString(mContext, "photo1path", "");
		String photo2= LocalData.getString(mContext, "photo2path", "");
		if(photo1==null || photo1.equalsIgnoreCase("")){
			Utils.sbnLog("Photo 1");
			return MISSING_PHOTOS;
		}
		if(photo2==null || photo2.equalsIgnoreCase("")){
			Utils.sbnLog("Photo 2");
			return MISSING_PHOTOS;
		}
		
		return MISSING_NOTHING;
	}
	
	
	
	/**
	 * Walks the same fields without stopping and returns a newline-separated message, or "valid"
	 * when output is still under 2 chars. Each missing initial question replaces output, so only
	 * the last one's text remains, but errCounter counts them all.
	 */
	public static String validateAndProvideString(Context mContext){
		String output = "";
		
		int errCounter = 0;
		
		for(int i = 0; i<CONSTANTS.INITIAL_COUNT; i++){
			String fieldname = "initial-" + (i+1);
			String value= LocalData.getString(mContext, fieldname, "");
			
			if(i==3) continue;// weight is allowed to be blank
			if(value==null || value.equalsIgnoreCase("")){
				output = "Missing Initial Evaluation question #" + (i+1);
				errCounter++;
			}
		}
		for(int i = 0; i<CONSTANTS.MEASUREMENTS_COUNT; i++){
			String fieldname = "measurement-" + (i+1);
			String value= LocalData.getString(mContext, fieldname, "");
			if(value==null || value.equalsIgnoreCase("")){
				if(output.length()>1)
					output += "\n";
				output += "Missing Measurement question #" + (i+1);
				errCounter++;
			}
		}
		for(int i = 0; i<CONSTANTS.EVALUATIONS_COUNT; i++){
			String fieldname = "evaluation-" + (i+1);
			String value= LocalData.getString(mContext, fieldname, "");
			if(value==null || value.equalsIgnoreCase("")){
				if(output.length()>1)
					output += "\n";
				// Once output passes 36 chars, each further missing evaluation appends a count of
				// errCounter-1 instead of its own line. Example: with only measurement 1 missing,
				// output is 31 chars, plus a newline, so evaluation 1 is spelled out; evaluation 2
				// then sees more than 36 chars and appends " + 1" with "issues".
				if(output.length()>36){
					output += " + " + (errCounter-1) + "issues";
				}
				else
					output += "Missing Evaluation Question #" + (i+1);
				errCounter++;
			}
		}
		String photo1 = LocalData.getString(mContext, "photo1path", "");
		String photo2= LocalData.getString(mContext, "photo2path", "");
		if(photo1==null || photo1.equalsIgnoreCase("")
				|| photo2==null || photo2.equalsIgnoreCase("")){
			if(output.length()>1)
				output += "\n";
			// Past 36 chars the whole message is replaced by an "At least" count rather than
			// extended. One missing-initial line ("…question #1" is 38 chars) is already enough to
			// trigger this.
			if(output.length()>36){
				output = "At least " + (errCounter-1) + " fields are missing from the evaluation";
			}
			else
				output += "Missing some photo data! Please take both photos to complete the evaluation";
			errCounter++;
		}
		if(output.length()<2)
			output += "valid";
		return output;
	}
	
	/**
	 * Runs the same checks in the same order as validate, but reads the answers saved for draft
	 * draftNumber in LocalEvalDraftsData. It logs nothing for missing photos.
	 */
	public static int validateDraft(Context mContext, int draftNumber){
		for(int i = 0; i<CONSTANTS.INITIAL_COUNT; i++){
			String fieldname = "initial-" + (i+1);
			String value= LocalEvalDraftsData.getString(mContext, draftNumber, fieldname, "");
			
			if(i==3) continue;// weight is allowed to be blank
			if(value==null || value.equalsIgnoreCase("")){
				Toaster.pop(mContext, "Missing Initial Evaluation question #" + (i+1));
				return MISSING_INIT;
			}
		}
		for(int i = 0; i<CONSTANTS.MEASUREMENTS_COUNT; i++){
			String fieldname = "measurement-" + (i+1);
			String value= LocalEvalDraftsData.getString(mContext, draftNumber, fieldname, "");
			if(value==null || value.equalsIgnoreCase("")){
				Toaster.pop(mContext, "Missing Measurement question #" + (i+1));
				return MISSING_MEASUREMENTS;
			}
		}
		for(int i = 0; i<CONSTANTS.EVALUATIONS_COUNT; i++){
			String fieldname = "evaluation-" + (i+1);
			String value= LocalEvalDraftsData.getString(mContext, draftNumber, fieldname, "");
			if(value==null || value.equalsIgnoreCase("")){
				Toaster.pop(mContext, "Missing Evaluation Question #" + (i+1));
				return MISSING_EVALS;
			}
		}
		String photo1 = LocalEvalDraftsData.getString(mContext, draftNumber, "photo1path", "");
		String photo2= LocalEvalDraftsData.getString(mContext, draftNumber, "photo2path", "");
		if(photo1==null || photo1.equalsIgnoreCase(""))
			return MISSING_PHOTOS;
		if(photo2==null || photo2.equalsIgnoreCase(""))
			return MISSING_PHOTOS;
		
		return MISSING_NOTHING;
	}
	
	
	/**
	 * Counts how many of the questions stubFieldname1..expectedCount have an answer.
	 */
	public static int getNumQsFilled(Context mContext, String stubFieldname, int expectedCount){
		int num = 0;
		// Fields are numbered from 1, so expectedCount 3 checks stub+"1" to stub+"3".
		for(int i = 0; i < expectedCount; i++){
			String fieldname = stubFieldname + (i+1);
			String val = LocalData.getString(mContext, fieldname, "");
			if(!val.isEmpty() && !val.equalsIgnoreCase(""))
				num++;
		}
		return num;
	}
	
	/**
	 * All the initial eval questions fit into an array.
	 * Except the weight (index 3), which is counted as filled even when blank.
	 */
	public static int getInitNumQsFilled(Context mContext, String stubFieldname, int expectedCount){
		int num = 0;
		for(int i = 0; i < expectedCount; i++){
			String fieldname = stubFieldname + (i+1);
			String val = LocalData.getString(mContext, fieldname, "");
			if(!val.isEmpty() && !val.equalsIgnoreCase(""))
				num++;
			// Field stub+"4" always counts once: through the check above when filled, through this
			// branch when blank. With expectedCount 5 and every field blank, the result is 1.
			if(i==3){
				if(val.isEmpty() || val.equalsIgnoreCase("")){
					Log.v("SBN Ergonomics","Weight was blank");
					num++;
				}
			}
		}
		return num;
	}
	
	/**
	 * Returns startFromEnd minus the number of answered questions stubFieldname1..startFromEnd.
	 */
	public static int getLastQsFilled(Context mContext, String stubFieldname, int startFromEnd){
		int filled = 0;
		// Counts down from stub+startFromEnd to stub+"1". Each half of the condition is true
		// exactly for a non-empty value, so the result is the number of blank fields; for example,
		// 3 filled out of 5 gives 2.
		for(int i = startFromEnd; i > 0; i--){
			String fieldname = stubFieldname + (i);
			String val = LocalData.getString(mContext, fieldname, "");
			if(!val.isEmpty() || !val.equalsIgnoreCase(""))
				filled++;
		}
		return startFromEnd - filled;
	}
}
