/*
 * Holds fixed string keys and stubs, item counts, question type codes, and arrays of drawable
 * resource ids, all static and final.
 */
package com.beldeno.android.ergonomics;

public class CONSTANTS {
	
	/**
	 * Used as an opaque key; the value carries no meaning here.
	 */
	public static final String CHECKLISTS = "929823jd";
	
	public static final String UNSUPPORTED = "UNSUPPORTED";
	
	public static final String AD_HOC = "AD HOC";
	public static final int INITIAL_COUNT = 15;

	/**
	 * Equal to the nine entries in EVALUATION_IMAGES.
	 */
	public static final int EVALUATIONS_COUNT = 9;
	public static final String EVALUATIONS_STUB = "evaluation-";
	public static final String INITIAL_QUESTION_STUB = "initial-";
	public static final String MEASUREMENTS_STUB = "measurement-";
	/**
	 * Equal to the eight entries in MEASUREMENT_IMAGES.
	 */
	public static final int MEASUREMENTS_COUNT = 8;
	public static final String EVALS = "sbn-ergo-eval-";

	/**
	 * Question type codes are distinct integers: 5 here, then 15 and 16 below.
	 */
	public static final int QUESTION_TYPE_YN = 5;
	
	public static final String EXCEPTIONS_OFFLINE_ARRAY = "5094F093FF3";

	public static final String EXCEPTION_ACTIONS_OFFLINE_ARRAY = "209J293J9JD2";

	public static final String INSPECTIONS_OFFLINE_ARRAY = "93948JRFH39";

	public static final String INSPECTIONS_DRAFTS_ARRAY = "3JF393984FJ";
	public static final String FILE_DELETE_ARRAY = "29ej2983je2";

	public static final int QUESTION_TYPE_ALPHANUMERIC = 15;
	public static final int QUESTION_TYPE_NUMERIC = 16;
	
	/**
	 * Seventeen stretch drawables, numbered 201 through 217 in order.
	 */
	public static final int[] STRETCH_IMAGES = new int[]{
		R.drawable.egstretch_201, R.drawable.egstretch_202,
		R.drawable.egstretch_203, R.drawable.egstretch_204,
		R.drawable.egstretch_205, R.drawable.egstretch_206,
		R.drawable.egstretch_207, R.drawable.egstretch_208,
		R.drawable.egstretch_209, R.drawable.egstretch_210,
		R.drawable.egstretch_211, R.drawable.egstretch_212,
		R.drawable.egstretch_213, R.drawable.egstretch_214,
		R.drawable.egstretch_215, R.drawable.egstretch_216,
		R.drawable.egstretch_217
	};
	
	
	/**
	 * Seven entries, with glance_v1 placed last after v2 through v7, so index 0 is v2.
	 */
	public static final int[] GLANCE_IMAGES = new int[]{
		R.drawable.glance_v2, R.drawable.glance_v3,
		R.drawable.glance_v4, R.drawable.glance_v5,
		R.drawable.glance_v6, R.drawable.glance_v7,
		R.drawable.glance_v1
	};
	
	public static final int[] MEASUREMENT_IMAGES = new int[]{
		R.drawable.measure_01, R.drawable.measure_02, R.drawable.measure_03, R.drawable.measure_04,
		R.drawable.measure_05, R.drawable.measure_06, R.drawable.measure_07, R.drawable.measure_08
	};
	
	public static final int[] EVALUATION_IMAGES = new int[]{
		R.drawable.evaluation_01, R.drawable.evaluation_02, R.drawable.evaluation_03, R.drawable.evaluation_04,
		R.drawable.evaluation_05, R.drawable.evaluation_06, R.drawable.evaluation_07, R.drawable.evaluation_08,
		R.drawable.evaluation_09
	};
	

}
