package com.beldeno.android.ergonomics.util;

import android.app.Activity;
import android.content.Context;

import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;

import java.util.HashMap;

/**
 * A static repository of default QUESTION option values.
 *
 */
public class QuestionAnswerUtils {
	/**
	 * Maps a question type to an index into the string array chosen by
	 * getResourceIdForQuestionType. Types with no entry (7, 15, 16, 22, 23) fall back to index 0.
	 */
	private static final HashMap<Integer, Integer> defaultIndexValueForQuestionType;
    static {
    	defaultIndexValueForQuestionType = new HashMap<Integer, Integer>();

    	// Each index must lie inside its type's array, or getDefaultValueForQuestionType throws.
    	defaultIndexValueForQuestionType.put(new Integer(0), new Integer(0));
    	defaultIndexValueForQuestionType.put(new Integer(1), new Integer(0));
    	defaultIndexValueForQuestionType.put(new Integer(2), new Integer(0));
    	defaultIndexValueForQuestionType.put(new Integer(3), new Integer(0));
    	defaultIndexValueForQuestionType.put(new Integer(4), new Integer(3));
    	defaultIndexValueForQuestionType.put(new Integer(5), new Integer(2));
    	defaultIndexValueForQuestionType.put(new Integer(6), new Integer(0));
    	defaultIndexValueForQuestionType.put(new Integer(8), new Integer(3));
    	defaultIndexValueForQuestionType.put(new Integer(9), new Integer(1));
    	defaultIndexValueForQuestionType.put(new Integer(10), new Integer(1));
    	defaultIndexValueForQuestionType.put(new Integer(11), new Integer(3));
    	defaultIndexValueForQuestionType.put(new Integer(12), new Integer(3));
    	defaultIndexValueForQuestionType.put(new Integer(13), new Integer(1));
    	defaultIndexValueForQuestionType.put(new Integer(14), new Integer(1));
    	defaultIndexValueForQuestionType.put(new Integer(20), new Integer(4));
    	defaultIndexValueForQuestionType.put(new Integer(21), new Integer(0));
    }
    /**
     * Returns the index of the single default answer associated with the input question type.
     * @param question_type One of the defined QUESTION TYPES used by the evaluation system
     * @return the index of the default value for the question type, or 0 if none is defined
     */
	public static int getDefaultResourceAnswerIndexForQuestionType(int question_type) {
		// HashMap compares keys with equals, so a fresh Integer finds the stored key.
		Integer index = defaultIndexValueForQuestionType.get(new Integer(question_type));
    	return index == null ? 0 : index.intValue();
    }
	
	/**
	 * Returns the human-readable value - such as "1st qtr" for the corresponding "qtr" measurement type.
	 * Returns null for question types 15 and 16, and "UNSUPPORTED" for unknown types.
	 */
	public static String getDefaultValueForQuestionType(Context ctx, int question_type){
		String output = "";
		int resource_id = getResourceIdForQuestionType(question_type);
		int index = getDefaultResourceAnswerIndexForQuestionType(question_type);
		
		// 0 means no case matched, for example type 7.
		if(resource_id == 0){
			output = "UNSUPPORTED";
		}
		else if(resource_id == CONSTANTS.QUESTION_TYPE_NUMERIC || resource_id == CONSTANTS.QUESTION_TYPE_ALPHANUMERIC){
			output = null;
		}
		else{
			// ctx must be an Activity, or the cast throws ClassCastException. For example, type 20
			// reads index 4.
			String[] values = ((Activity) ctx).getResources().getStringArray(resource_id);
			output = values[index];
		}
		return output;
	}
	/**
	 * Returns a localized integer representing a resource the has the corresponding type
	 * @param question_type The QUESTION TYPE value defined by GenericQuestion
	 * @return A localized integer representing the answer options for the given question type. 
	 * Question types 15 and 16 return themselves.
	 * Returns a value of 0 if unsupported question type
	 */
	public static int getResourceIdForQuestionType(int question_type){
		int resource_id = 0;
    	// Types 7, 17-19 and anything above 23 leave 0. Types 5 and 6 share the same array.
    	switch(question_type){
		    	case 0:
		    		resource_id = R.array.yes_no;
		    		break;
		    	case 2:
		    		resource_id = R.array.pass_fail;
		    		break;
		    	case 3:
		    		resource_id = R.array.na_pass_fail;
		    		break;
		    	case 1:
		    		resource_id = R.array.checked_unchecked;
		    		break;
		    	case 21:
		    		resource_id = R.array.yes_no_na ;
		    		break;
		    	case CONSTANTS.QUESTION_TYPE_ALPHANUMERIC:
		    		// Types 15 and 16 return their own number as a marker, not a resource id.
		    		resource_id = CONSTANTS.QUESTION_TYPE_ALPHANUMERIC;
		    		break;
		    	case 11:
		    		resource_id = R.array._1qt_2qt_3qt_na;
		    		break;
		    	case CONSTANTS.QUESTION_TYPE_NUMERIC:
		    		resource_id = CONSTANTS.QUESTION_TYPE_NUMERIC;
		    		break;
		    	case 10:
		    		resource_id = R.array.pass_fail_watch;
		    		break;
		    	case CONSTANTS.QUESTION_TYPE_YN:
		    		resource_id = R.array.yes_no_na_n;
		    		break;
		    	case 4:
		    		resource_id = R.array._0_1_2_na;
		    		break;
		    	case 9:
		    		resource_id = R.array.safe_unsafe;
		    		break;
		    	case 12:
		    		resource_id = R.array.trim_trap_spray_na;
		    		break;
		    	case 8:
		    		resource_id = R.array.good_fair_poor_na;
		    		break;
		    	case 6:
		    		resource_id = R.array.yes_no_na_n;
		    		break;
		    	case 13:
		    		resource_id = R.array.satisfactory_unsatisfactory;
		    		break;
		    	case 14:
		    		resource_id = R.array.satisfactory_unsatisfactory_adjust_repair_replace_lube_clean;
		    		break;
		    	case 20:
		    		resource_id = R.array._0_1_2_3_na;
		    		break;
		    	case 22:
		    		resource_id = R.array.above_neutral_below;
		    		break;
		    	case 23:
		    		resource_id = R.array.yes_no_default_unfilled;
		    		break;
	    	}
		return resource_id;
	}
}
