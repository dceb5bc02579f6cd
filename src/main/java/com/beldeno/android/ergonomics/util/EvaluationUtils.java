/*
 * Reads and writes the in-progress ergonomics evaluation held as string keys in LocalData, turning
 * it into an SBNErgoEvaluation object or into JSON sections. Answers live under numbered keys made
 * of a stub plus a 1-based index (initial-1, measurement-1, evaluation-1), with group sizes taken
 * from CONSTANTS. Comments live in two pipe-separated strings whose entries pair by position.
 * initEvalJS and initCommentsJS each build one section; generateAllJson joins them with metadata
 * and recommendation sections, and saveCurrentEvalToFile writes that result to external storage.
 * populateFields stamps and stores a completion date when none exists, purgeLocalEvalData blanks
 * the keys, and the other methods log the contents or seed test values.
 */
package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for Evaluations
 */
public class EvaluationUtils {

	/**
	 * Log tag used only by saveCurrentEvalToFile; the other methods log under literal tags such as
	 * "SBN Ergo".
	 */
	private static String TAG = "ErgoEvaluationManager";

	/**
	 * Constructs a new SBNErgoEvaluation populated from LocalData.
	 *
	 * Assigns data stored in LocalData (preferences.xml) to the correct SBNErgoEvaluation fields.
	 *
	 * @param mContext pass the current activity
	 * @param input unused
	 * @return SBNErgoEvaluation populated with the LocalData values
	 * */
	public static SBNErgoEvaluation populateFields(Context mContext,
			SBNErgoEvaluation input) {
		// A fresh object is filled and returned while the passed-in evaluation is left as it is,
		// so callers must use the return value.
		SBNErgoEvaluation output = new SBNErgoEvaluation();
		// Arrays are sized from CONSTANTS so that slot i holds the answer stored under stub + (i +
		// 1); for example initArr[0] comes from "initial-1".
		String initArr[] = new String[CONSTANTS.INITIAL_COUNT];
		String evalArr[] = new String[CONSTANTS.EVALUATIONS_COUNT];
		String measurementsArr[] = new String[CONSTANTS.MEASUREMENTS_COUNT];
		String operatorName, operatorEmail, operatorHeight, operatorWeight, photo1, photo2, completionDate;
		Date completionDateToDate;
		
		// Operator fields fall back to "unknown" and photo paths to "" when their keys are absent.
		operatorName = LocalData.getString(mContext, "operatorName", "unknown");
		operatorEmail = LocalData.getString(mContext, "operatorEmail", "unknown");
		operatorHeight = LocalData.getString(mContext, "operatorHeight", "unknown");
		operatorWeight = LocalData.getString(mContext, "operatorWeight", "unknown");
		photo1 = LocalData.getString(mContext, "photo1path", "");
		photo2 = LocalData.getString(mContext, "photo2path", "");
		LocalData.getString(mContext, "reportPDFPath", "");
		completionDate = LocalData.getString(mContext, "completionDate","");
		// An empty completionDate, as left by purgeLocalEvalData, means no date has been stamped
		// yet. The current time is formatted and saved back, so later reads, including the raw
		// read in generateAllJson, see the same text.
		if("".equals(completionDate)) {
			
			// Set the date for this evaluation because it doesn't exist.
			SimpleDateFormat converter = new SimpleDateFormat(
					"MMM dd, yyyy, HH:mm:ss");
			String datestring = converter.format(new Date());
			completionDate = datestring;
			LocalData.setString(mContext, "completionDate", completionDate);
		}
		
		/* Date */
		completionDateToDate = new Date();
		// Parsing uses the same pattern as the formatting above, and both use the default locale.
		// If the stored text does not parse, the date keeps the current time assigned just before.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
			completionDateToDate = sdf.parse(completionDate);
		} catch (ParseException e) {
			Log.e("SBN Ergo", "Failed to process date! : " + completionDate);
			e.printStackTrace();
		}
		// Both values are logged at error level on every call, whether or not parsing failed.
		Log.e("SBN Ergo", "Forced this date! : " + completionDateToDate.toString());
		Log.e("SBN Ergo", "Stored this date! : " + LocalData.getString(mContext, "completionDate", completionDate));


		/* Initial Evaluations */
		for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
			// Keys are 1-based. If INITIAL_COUNT were 3, the loop would read initial-1 to
			// initial-3 into slots 0 to 2; missing answers become "".
			String fieldname = "initial-" + (i + 1);
			initArr[i] = LocalData.getString(mContext, fieldname, "");
		}
		/* Measurements */
		for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
			String fieldname = "measurement-" + (i + 1);
			measurementsArr[i] = LocalData.getString(mContext, fieldname, "");
		}
		/* Evaluations */
		for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
			String fieldname = "evaluation-" + (i + 1);
			evalArr[i] = LocalData.getString(mContext, fieldname, "");
		}

		output.setOperatorName(operatorName);
		output.setOperatorEmail(operatorEmail);
		output.setOperatorHeight(operatorHeight);
		output.setOperatorWeight(operatorWeight);
		output.setPhotoFilePath(photo1);
		output.setPhotoFilePath2(photo2);


		// Comments
		String evalCommentsString = LocalData.getString(mContext, "commentsText", "");
		String evalCommentSectionsString = LocalData.getString(mContext, "commentsSections", "");

		// "[||]" is a regex character class that matches a single '|', so "Test 1|Test 2|Test 3"
		// splits into three entries. An empty stored string still yields one empty entry, and
		// split drops trailing empty entries.
		List<String> comText = Arrays.asList(evalCommentsString.split("[||]"));
		List<String> secText = Arrays.asList(evalCommentSectionsString.split("[||]"));

		String[] cArr = comText.toArray(new String[0]);
		String[] sArr = secText.toArray(new String[0]);

		// Only logs one line per split entry; the lists themselves are not changed.
		for (String s : comText) {
			Log.v("SBN Ergonomics Comments Check", "Added string to list");
		}
		for (String s : secText) {
			Log.v("SBN Ergonomics Comments Check", "Added string to list");
		}

		if(completionDateToDate != null) {
			output.setCompletionDate(completionDateToDate);
		}

		// Comments and their sections go in as two arrays matched by index, so sArr[i] names the
		// section of cArr[i].
		output.setEvalComments(cArr);
		output.setEvalCommentSections(sArr);
		output.setInitEvals(initArr);
		output.setMeasurements(measurementsArr);
		output.setEvalQuestions(evalArr);

		return output;
	}
	
	/**
	 * Blanks every key that populateFields and generateAllJson read, using the same key scheme, so
	 * the next populateFields call stamps a new completion date. The thumbnail paths and
	 * currentevalfile are not cleared here.
	 */
	public static void purgeLocalEvalData(Context mContext) {
		LocalData.setString(mContext, "operatorName", "");
		LocalData.setString(mContext, "operatorEmail", "");
		LocalData.setString(mContext, "operatorHeight", "");
		LocalData.setString(mContext, "operatorWeight", "");
		LocalData.setString(mContext, "photo1path", "");
		LocalData.setString(mContext, "photo2path", "");
		LocalData.setString(mContext, "reportPDFPath", "");
		LocalData.setString(mContext, "completionDate", "");

		/* Initial Evaluations */
		for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
			String fieldname = "initial-" + (i + 1);
			LocalData.setString(mContext, fieldname, "");
		}
		/* Measurements */
		for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
			String fieldname = "measurement-" + (i + 1);
			LocalData.setString(mContext, fieldname, "");
		}
		/* Evaluations */
		for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
			String fieldname = "evaluation-" + (i + 1);
			LocalData.setString(mContext, fieldname, "");
		}

		LocalData.setString(mContext, "commentsText", "");
		LocalData.setString(mContext, "commentsSections", "");
		
	}

	/**
	 * Initializes a JSONObject consisting of the items stored in the passed set of Strings.
	 *
	 * @param mContext pass the current activity
	 * @param evalQuestions Strings[] with 1-to-1 writing to the JSON
	 * @param evalNameStub opening string of LocalData key stub
	 * @param evalQuestionCount number of questions being iterated over
	 * @return JSONObject consisting of appropriate structure being tuned
	 * */
	public static JSONObject initEvalJS(Context mContext, String[] evalQuestions, String evalNameStub, int evalQuestionCount) throws JSONException {
		String[] evalQuestionsF = evalQuestions;
		JSONObject questionsObj = new JSONObject();
		JSONArray questionsArr = new JSONArray();
		JSONObject ev;
		// Each stored answer under stub + (i + 1), defaulting to "No", is paired with
		// evalQuestions[i]. evalQuestions therefore needs at least evalQuestionCount entries, or
		// indexing throws ArrayIndexOutOfBoundsException. For example, stub "measurement-" with
		// count 2 reads measurement-1 and measurement-2 and pairs them with q[0] and q[1].
		for(int i = 0; i < evalQuestionCount; i++) {
			ev = new JSONObject();
			int j = i + 1;
			String title = evalNameStub + j;
			String value = LocalData.getString(mContext, title, "No");
			ev.put("answer", value);
			ev.put("questionText", evalQuestionsF[i]);
			questionsArr.put(ev);
		}
		questionsObj.put("questions", questionsArr);
		
		// Append Section Title		
		String sectiontitle = "Ergonomics Section";
		// The title is chosen by comparing the stub with the literals below using ==. The callers
		// in this class pass those same literals, so each group gets its own title, and any other
		// stub keeps "Ergonomics Section".
		if(evalNameStub == "initial-") {
			sectiontitle = "Initial Evaluation";
		}
		if(evalNameStub == "measurement-") {
			sectiontitle = "Measure (in inches) ";
		}
		if(evalNameStub == "evaluation-") {
			sectiontitle = "Evaluation Questions";
		}
		questionsObj.put("sectionTitle", sectiontitle);
		
		
		return questionsObj;
	}

	/**
	 * Initializes a JSONObject consisting of the comments written in the evaluation.
	 *
	 * @param mContext pass the current activity
	 * @return JSONObject consisting of appropriate structure being tuned
	 * */
	public static JSONObject initCommentsJS(Context mContext, String evalComments, String evalSections) throws JSONException {
		String comments = evalComments;
		String sections = evalSections;
		// Both strings are split on single '|' characters and paired by position. The loop runs
		// over the comment count, so the sections string needs at least as many entries as
		// comments, or get(i) throws IndexOutOfBoundsException. For example, "Test 1|Test 2" with
		// "Desk|Monitor" gives two objects, {Test 1, Desk} and {Test 2, Monitor}.
		List<String> comText = Arrays.asList(comments.split("[||]"));
		List<String> secText = Arrays.asList(sections.split("[||]"));

		JSONObject questionsObj = new JSONObject();
		JSONArray Arr = new JSONArray();
		
		// Empty comment text still splits into one entry, so an evaluation without comments
		// produces a single object with an empty comment and an empty section.
		int commentsCount = comText.size();
		
		JSONObject ev;
		for(int i = 0; i < commentsCount; i++) {
			ev = new JSONObject();
			int j = i + 1;
			String comment = comText.get(i);
			String section = secText.get(i);
			ev.put("comment", comment);
			ev.put("section", section);
			Arr.put(ev);
		}
		questionsObj.put("comments", Arr);

		// Append Section Title		
		String sectiontitle = "Comments";
		questionsObj.put("sectionTitle", sectiontitle);
		
		return questionsObj;
	}

	/**
	 * Dummy method for testing. Dumps SBNErgoEvaluation fields to the console in JSON format.
	 * 
	 * 
	 * @param mContext pass the current activity
	 * */
	public static void dataDumpToLog(Context mContext) {
		// The dump itself reads LocalData directly. The populateFields call matters here because
		// it stamps a completion date when none is stored.
		SBNErgoEvaluation SBN_Evaluation = new SBNErgoEvaluation();

		// Retrieve Current Value
		populateFields(mContext, SBN_Evaluation);
		String[] initialQuestions = mContext.getResources().getStringArray(R.array.initial_evaluation_questions);
		String[] measurementQuestions = mContext.getResources().getStringArray(R.array.measurement_questions);
		String[] evaluationQuestions = mContext.getResources().getStringArray(R.array.evaluation_questions);
		String commentsText = LocalData.getString(mContext, "commentsText", "");
		String commentsSections = LocalData.getString(mContext, "commentsSections", "");
		
		String jsonstring_i, jsonstring_m, jsonstring_e, jsonstring_comments;

		JSONObject initsI, initsM, initsE, commentsJ;

		try {

	        // Builds the same three question sections as generateAllJson, so the log shows them in
	        // the form that gets saved.
	        initsI = initEvalJS(mContext, initialQuestions, "initial-", CONSTANTS.INITIAL_COUNT);
	        initsM = initEvalJS(mContext, measurementQuestions, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);
	        initsE = initEvalJS(mContext, evaluationQuestions, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);
	        commentsJ = initCommentsJS(mContext, commentsText, commentsSections);

	        // toString(3) pretty-prints with three-space indentation.
	        jsonstring_i = initsI.toString(3);
	        jsonstring_m = initsM.toString(3);
	        jsonstring_e = initsE.toString(3);
	        jsonstring_comments = commentsJ.toString(3);
			Log.v("SBN Ergo", "JSON Output: \n"
					+ LocalData.getString(mContext, "operatorName"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ LocalData.getString(mContext, "operatorEmail"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_i);
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_m);
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_e);
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "Photo path: \n"
					+ LocalData.getString(mContext, "photo1path"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "Photo path: \n"
					+ LocalData.getString(mContext, "photo2path"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "PDF path: \n"
					+ LocalData.getString(mContext, "reportPDFPath"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "Comments: \n"
					+ jsonstring_comments);
			Log.v("SBN Ergo", "\n===============\n");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Dummy method for testing. Dumps the generated recommendations to the console in JSON format.
	 * 
	 * 
	 * @param mContext pass the current activity
	 * */
	public static void dataDumpRecommendationsToLog(Context mContext) {
		SBNErgoEvaluation SBN_Evaluation = new SBNErgoEvaluation();

		// Retrieve Current Value
		populateFields(mContext, SBN_Evaluation);
		mContext.getResources().getStringArray(R.array.initial_evaluation_questions);
		mContext.getResources().getStringArray(R.array.measurement_questions);
		mContext.getResources().getStringArray(R.array.evaluation_questions);
		
		String jsonstring_st, jsonstring_kt, jsonstring_d, jsonstring_m;

		JSONObject initsRecS, initsRecK, initsRecD, initsRecM;

		try {
	        // Requests the recommendation sections by name; generateAllJson passes the same four
	        // names.
	        initsRecS = RecommendationUtils.generateSeatRecs(mContext, "Seat");
	        initsRecD = RecommendationUtils.generateSeatRecs(mContext, "Desk"); 
	        initsRecK = RecommendationUtils.generateSeatRecs(mContext, "Keyboard & Mouse"); 
	        initsRecM = RecommendationUtils.generateSeatRecs(mContext, "Monitor"); 

	        jsonstring_st = initsRecS.toString(3);
	        jsonstring_d = initsRecD.toString(3);
	        jsonstring_kt = initsRecK.toString(3);
	        jsonstring_m = initsRecM.toString(3);
			Log.v("SBN Ergo", "JSON Output: Generating Recommendations!");
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ LocalData.getString(mContext, "operatorName"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ LocalData.getString(mContext, "operatorEmail"));
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_st);
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_d);
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_kt);
			Log.v("SBN Ergo", "\n===============\n");
			Log.v("SBN Ergo", "JSON Output: \n"
					+ jsonstring_m);
			Log.v("SBN Ergo", "\n===============\n");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dummy method for legacy testing. Populates with test values..
	 * 
	 * 
	 * @param mContext pass the current activity
	 * @param input unused
	 * */
	public static void populateWithTestFields(Context mContext,
			SBNErgoEvaluation input) {
		String initArr[] = new String[CONSTANTS.INITIAL_COUNT];
		String evalArr[] = new String[CONSTANTS.EVALUATIONS_COUNT];
		String measurementsArr[] = new String[CONSTANTS.MEASUREMENTS_COUNT];
		String operatorName, operatorEmail, operatorHeight, operatorWeight, photo1, photo2, photo1thumb, photo2thumb, completionDate, commentsText, commentsSections;

		// Writes fixed operator data, photo paths and thumbnail paths straight into LocalData,
		// replacing the current evaluation's values.
		operatorName = "SBN Evaluator";
		LocalData.setString(mContext, "operatorName", operatorName);
		operatorEmail = "evaluator@demo.example";
		LocalData.setString(mContext, "operatorEmail", operatorEmail);
		operatorHeight = "68"; // inches (5'8")
		LocalData.setString(mContext, "operatorHeight", operatorHeight);
		operatorWeight = "125"; // pounds
		LocalData.setString(mContext, "operatorWeight", operatorWeight);
		photo1 = "/storage/emulated/0/saved_images/Image-104277.jpg";
		LocalData.setString(mContext, "photo1path", photo1);
		photo2 = "/storage/emulated/0/saved_images/Image-848843.jpg";
		LocalData.setString(mContext, "photo2path", photo2);
		photo1thumb = "/storage/emulated/0/saved_images/Image-104277-thumb.jpg";
		LocalData.setString(mContext, "photo1thumbpath", photo1thumb);
		photo2thumb = "/storage/emulated/0/saved_images/Image-612276-thumb.jpg";
		LocalData.setString(mContext, "photo2thumbpath", photo2thumb);
		// The stored date is read and then replaced with the current time, so each call restamps
		// completionDate in the pattern that populateFields parses.
		completionDate = LocalData.getString(mContext, "completionDate","");
		SimpleDateFormat converter = new SimpleDateFormat(
				"MMM dd, yyyy, HH:mm:ss");
		String datestring = converter.format(new Date());
		completionDate = datestring;
		LocalData.setString(mContext, "completionDate", completionDate);
		/* Initial Evaluations */
		for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
			String fieldname = "initial-" + (i + 1);
			initArr[i] = LocalData.getString(mContext, fieldname, "");
			LocalData.setString(mContext, fieldname, "No");
		}
		/* Measurements */
		for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
			String fieldname = "measurement-" + (i + 1);
			measurementsArr[i] = LocalData.getString(mContext, fieldname, "");
			LocalData.setString(mContext, fieldname, "" + (i + 1));
		}
		/* Evaluations */
		for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
			String fieldname = "evaluation-" + (i + 1);
			evalArr[i] = LocalData.getString(mContext, fieldname, "");
			LocalData.setString(mContext, fieldname, "No");
		}
		// Comment texts and section names are pipe-joined in matching order, so after splitting,
		// "Test 2" pairs with "Keyboard & Mouse"; a '|' inside any entry would shift the pairing.
		commentsText = "Test 1|Test 2|Test 3";
		commentsSections = "Desk|Keyboard & Mouse|Monitor";

		LocalData.setString(mContext, "commentsText", commentsText);
		LocalData.setString(mContext, "commentsSections", commentsSections);

		Toaster.pop(mContext, "Generated test data", 1500);

	}

	/**
	 * Dummy method for testing. Writes fields to a particular draft.
	 * 
	 * 
	 * @param mContext pass the current activity
	 * @param fileNumber pass the file number to write
	 * @param input unused
	 * */
	public static void populateDraftWithTestFields(Context mContext,
			int fileNumber, SBNErgoEvaluation input) {
		// Values go to draft slot fileNumber through LocalEvalDraftsData, not to LocalData; the
		// arrays below only collect the current LocalData answers.
		String initArr[] = new String[CONSTANTS.INITIAL_COUNT];
		String evalArr[] = new String[CONSTANTS.EVALUATIONS_COUNT];
		String measurementsArr[] = new String[CONSTANTS.MEASUREMENTS_COUNT];
		String operatorName, operatorEmail, operatorHeight, operatorWeight, photo1, photo2;

		operatorName = "test";
		LocalEvalDraftsData.setString(mContext, fileNumber, "operatorName", operatorName);
		operatorEmail = "test@test.com";
		LocalEvalDraftsData.setString(mContext, fileNumber, "operatorEmail", operatorEmail);
		operatorHeight = "68"; // inches (5'8")
		LocalEvalDraftsData.setString(mContext, fileNumber, "operatorHeight", operatorHeight);
		operatorWeight = "125"; // pounds
		LocalEvalDraftsData.setString(mContext, fileNumber, "operatorWeight", operatorWeight);
		photo1 = "/storage/emulated/0/saved_images/Image-603487.jpg";
		LocalEvalDraftsData.setString(mContext, fileNumber, "photo1path", photo1);
		photo2 = "/storage/emulated/0/saved_images/Image-503274.jpg";
		LocalEvalDraftsData.setString(mContext, fileNumber, "photo2path", photo2);
		
		Date cDate = new Date();
		SimpleDateFormat converter = new SimpleDateFormat(
				"MMM dd, yyyy, HH:mm:ss");
		String datestring = converter.format(cDate);
		// Stored in the same pattern that populateFields parses.
		LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", datestring);
		/* Initial Evaluations */
		for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
			String fieldname = "initial-" + (i + 1);
			initArr[i] = LocalData.getString(mContext, fieldname, "");
			LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, "" + (i + 1));
		}
		/* Measurements */
		for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
			String fieldname = "measurement-" + (i + 1);
			measurementsArr[i] = LocalData.getString(mContext, fieldname, "");
			LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, "" + (i + 1));
		}
		/* Evaluations */
		for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
			String fieldname = "evaluation-" + (i + 1);
			evalArr[i] = LocalData.getString(mContext, fieldname, "");
			LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, "" + (i + 1));
		}

		Log.v("SBN Ergonomics", "Successfully wrote to Draft " + fileNumber);

	}	

	/*
	 * Save current evaluation to a backups directory, and update
	 * the 'Current file' field.
	 */
	public static void saveCurrentEvalToFile(Context mContext, String filename) {
		Log.i(TAG, "Attempting to save current evaluation to file!");

		new SBNErgoEvaluation();
		SBNErgoEvaluation currentEval = new SBNErgoEvaluation();
		// Runs before generateAllJson so that a missing completionDate is stamped and stored,
		// because generateAllJson reads that key without filling it in.
		populateFields(mContext, currentEval);


		// Names carry the time down to the minute, with hh giving a 12-hour hour. A second save in
		// the same minute opens the same file, and FileOutputStream truncates it.
		String date = new SimpleDateFormat("yyyyMMddhhmm")
				.format(new Date());
		String fn = "sbn-ergo-eval-" + date + ".json";

		String root = Environment.getExternalStorageDirectory().toString();
		// Backups go to saved_eval_backups under external storage. The result of mkdirs is not
		// checked, so a missing directory surfaces as an IOException when the file is opened.
		File myDir = new File(root + "/saved_eval_backups");
		myDir.mkdirs();

		File file = new File(myDir, fn);
		
		JSONObject currentJson = new JSONObject();
		// If assembly throws, currentJson stays an empty object and "{}" is written.
		try {
			currentJson = EvaluationUtils.generateAllJson(mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// writeObject wraps the pretty-printed JSON text in Java serialization format, so the
			// file is read back with ObjectInputStream.readObject rather than parsed as plain
			// JSON.
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(currentJson.toString(3));
			os.close();
			fos.close();

			String p = file.getAbsolutePath();
			// The path is stored under currentevalfile only after the write and both closes
			// succeed.
			LocalData.setString(mContext, "currentevalfile", p);

			Log.i(TAG, "Successfully saved current evaluation to file! :: " + p);

		} catch (IOException e) {
			Log.e(TAG, "Failed to save current evaluation to file!");
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * Builds {"information": [...], "sectionTitle": "evaluation"}, where the array holds nine
	 * entries in a fixed order: metadata; the initial, measurement and evaluation question
	 * sections; the Desk, Keyboard & Mouse, Monitor and Seat recommendations; and then the
	 * comments.
	 */
	public static JSONObject generateAllJson(Context mContext) throws JSONException {

		JSONObject LVLEVALOBJ = new JSONObject();

		JSONObject sectionsObj = new JSONObject();
		JSONArray sectionsArr = new JSONArray();
		JSONArray Arr = new JSONArray();
		JSONObject ev;
		
		String operatorName, operatorEmail, operatorHeight, operatorWeight, photo1, photo2, reportPDF, completionDate;
		
		operatorName = LocalData.getString(mContext, "operatorName", "unknown");
		operatorEmail = LocalData.getString(mContext, "operatorEmail", "unknown");
		operatorHeight = LocalData.getString(mContext, "operatorHeight", "unknown");
		operatorWeight = LocalData.getString(mContext, "operatorWeight", "unknown");
		photo1 = LocalData.getString(mContext, "photo1path", "");
		photo2 = LocalData.getString(mContext, "photo2path", "");
		reportPDF = LocalData.getString(mContext, "reportPDFPath", "");
		
		// completionDate is taken as stored, so it is empty unless populateFields or a test seeder
		// has already stamped it.
		completionDate = LocalData.getString(mContext, "completionDate","");
		String[] initialQuestions = mContext.getResources().getStringArray(R.array.initial_evaluation_questions);
		String[] measurementQuestions = mContext.getResources().getStringArray(R.array.measurement_questions);
		String[] evaluationQuestions = mContext.getResources().getStringArray(R.array.evaluation_questions);
		String commentsText = LocalData.getString(mContext, "commentsText", "");
		String commentsSections = LocalData.getString(mContext, "commentsSections", "");
		
		JSONObject initsI = null, initsM = null, initsE = null, commentsJS = null;
		JSONObject initsRecS, initsRecK, initsRecD, initsRecM;
        initsRecS = null; initsRecK = null; initsRecD = null; initsRecM = null;
        
        JSONObject userMETA = new JSONObject();
        

		try {
			
			// Metadata is a single object wrapped in a one-element array under "metadata", unlike
			// the question and comment sections, which carry a sectionTitle.
			ev = new JSONObject();
			ev.put("operatorName", operatorName);
			ev.put("operatorEmail", operatorEmail);
			ev.put("operatorHeight", operatorHeight);
			ev.put("operatorWeight", operatorWeight);
			ev.put("photo1", photo1);
			ev.put("photo2", photo2);
			ev.put("pdf", reportPDF);
			ev.put("completionDate", completionDate);
			Arr.put(ev);
			userMETA.put("metadata", Arr);
			
	        initsI = initEvalJS(mContext, initialQuestions, "initial-", CONSTANTS.INITIAL_COUNT);
	        initsM = initEvalJS(mContext, measurementQuestions, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);
	        initsE = initEvalJS(mContext, evaluationQuestions, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);
	        

	        // Recommendations are built in the order Desk, Keyboard & Mouse, Monitor, Seat, and
	        // appended below in that same order.
	        initsRecD = RecommendationUtils.generateSeatRecs(mContext, "Desk");
	        initsRecK = RecommendationUtils.generateSeatRecs(mContext, "Keyboard & Mouse"); 
	        initsRecM = RecommendationUtils.generateSeatRecs(mContext, "Monitor"); 
	        initsRecS = RecommendationUtils.generateSeatRecs(mContext, "Seat"); 
	        
	        commentsJS = EvaluationUtils.initCommentsJS(mContext, commentsText, commentsSections);

		} catch (JSONException e) {
			e.printStackTrace();
		}
        sectionsArr.put(userMETA);
        sectionsArr.put(initsI);
        sectionsArr.put(initsM);
        sectionsArr.put(initsE);
        sectionsArr.put(initsRecD);
        sectionsArr.put(initsRecK);
        sectionsArr.put(initsRecM);
        sectionsArr.put(initsRecS);
        sectionsArr.put(commentsJS);
        sectionsObj.put("information", sectionsArr);
        sectionsObj.put("sectionTitle", "evaluation");
        LVLEVALOBJ = sectionsObj;
        return LVLEVALOBJ;
	} 
	
}
