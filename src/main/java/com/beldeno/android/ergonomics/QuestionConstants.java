/*
 * Nine-entry parallel arrays give each question an evaluation type code and its comma-separated
 * answer choices.
 */
package com.beldeno.android.ergonomics;

public class QuestionConstants {
	

	public static final int[] EVALUATION_TYPES_BACKUP = {0,0,0,0,0,0,0,0,22};
	
	public static final int[] EVALUATION_TYPES = {23,23,23,23,23,23,23,23,22};
	
	static String yn = "No,Yes";
	static String abn = "Above,Neutral,Below"; 

	
	public static final String[] EVALUATION_OPTION_SELECT = 
		{yn, yn, yn, yn,
		yn, yn, yn, yn,
		abn 
		};
	
}
