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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves evaluation fields between the live LocalData keys and numbered draft slots in
 * LocalEvalDraftsData, and builds JSON from the drafts. Every method uses the same key set: the
 * four operator fields, photo1path, photo2path, reportPDFPath, completionDate, initial-1 to 15,
 * measurement-1 to 8, evaluation-1 to 9, commentsText and commentsSections. The counts come
 * from CONSTANTS; changing a key name means changing it in every method here.
 */
public class EvaluationDraftUtils {
    private static String TAG = "ErgoEvaluationDraftsManager";

    //TODO: rewrite to make sure we're getting or setting correctly based on which way we're going
    //(currently a hodgepodge of from live and from draft methods - make sure they're correct)
    /**
     * Take a Drafts copy, parse it out to a SBNErgoEvaluation object
     * and return that instead of the *current* version
     *
     * @return parsed object
     */
    public static SBNErgoEvaluation populateFieldsFromDraft(Context mContext,
                                                            int fileNumber, SBNErgoEvaluation sbnEvaluation) {

        // Copies draft slot fileNumber into the live LocalData keys, overwriting the current
        // evaluation, while the draft itself is only read. The returned object is new and carries
        // the operator fields, both photo paths and the three answer arrays, but not the PDF path,
        // date or comments.
        SBNErgoEvaluation sbnTempEvaluation = new SBNErgoEvaluation();

        String[] initEvals = new String[CONSTANTS.INITIAL_COUNT]; //NUMBER OF INITIAL EVAL QUESTIONS
        String[] evalQuestions = new String[CONSTANTS.EVALUATIONS_COUNT]; //NUMBER OF GENERAL QUESTIONS
        String[] measurements = new String[CONSTANTS.MEASUREMENTS_COUNT]; //NUMBER OF MEASUREMENT QUESTIONS

        //Get draft data and save to the live vars used elsewhere, plus our temp eval (TODO: make sure that's necessary)
        String operatorName = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorName", "unknown");
        String operatorEmail = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorEmail", "unknown");
        String operatorHeight = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorHeight", "unknown");
        String operatorWeight = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorWeight", "unknown");
        LocalData.setString(mContext, "operatorName", operatorName);
        LocalData.setString(mContext, "operatorEmail", operatorEmail);
        LocalData.setString(mContext, "operatorHeight", operatorHeight);
        LocalData.setString(mContext, "operatorWeight", operatorWeight);

        //paths
        String photo1 = LocalEvalDraftsData.getString(mContext, fileNumber, "photo1path",
                "");

        String photo2 = LocalEvalDraftsData.getString(mContext, fileNumber, "photo2path",
                "");
        String pdf = LocalEvalDraftsData.getString(mContext, fileNumber, "reportPDFPath",
                "");

        LocalData.setString(mContext, "photo1path", photo1);
        LocalData.setString(mContext, "photo2path", photo2);
        LocalData.setString(mContext, "reportPDFPath", pdf);


        String dateString = LocalEvalDraftsData.getString(mContext, fileNumber, "completionDate", "");
        if ("".equals(dateString)) {
            //this draft hasn't really been populated, set the completion date to now
            Date d = new Date();
            // Same "MMM dd, yyyy, HH:mm:ss" format as when drafts are written.
            dateString = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss").format(d);
            LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", dateString);
        }

        LocalData.setString(mContext, "completionDate", dateString);

        // Keys are 1-based: index 0 maps to "initial-1" and index 14 to "initial-15".
        for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
            String fieldname = "initial-" + (i + 1);
            initEvals[i] = LocalEvalDraftsData.getString(mContext, fileNumber, fieldname, "");
            LocalData.setString(mContext, fieldname, initEvals[i]);
        }

        for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
            String fieldname = "measurement-" + (i + 1);
            measurements[i] = LocalEvalDraftsData.getString(mContext, fileNumber, fieldname, "");
            LocalData.setString(mContext, fieldname, measurements[i]);
        }

        for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
            String fieldname = "evaluation-" + (i + 1);
            evalQuestions[i] = LocalEvalDraftsData.getString(mContext, fileNumber, fieldname, "");
            LocalData.setString(mContext, fieldname, evalQuestions[i]);
        }


        //get the text relevant to each section's comments box
        String commentsText = LocalEvalDraftsData.getString(mContext, fileNumber, "commentsText", "unknown");
        // Missing comment fields default to "unknown" rather than to an empty string, unlike
        // answers and paths.
        LocalData.setString(mContext, "commentsText", commentsText);

        //get the sections associated with each comment
        String commentsSections = LocalEvalDraftsData.getString(mContext, fileNumber, "commentsSections", "unknown");
        LocalData.setString(mContext, "commentsSections", commentsSections);

        sbnTempEvaluation.setOperatorName(operatorName);
        sbnTempEvaluation.setOperatorEmail(operatorEmail);
        sbnTempEvaluation.setOperatorHeight(operatorHeight);
        sbnTempEvaluation.setOperatorWeight(operatorWeight);
        sbnTempEvaluation.setPhotoFilePath(photo1);
        sbnTempEvaluation.setPhotoFilePath2(photo2);

        sbnTempEvaluation.setInitEvals(initEvals);

        sbnTempEvaluation.setMeasurements(measurements);

        sbnTempEvaluation.setEvalQuestions(evalQuestions);

        return sbnTempEvaluation;
    }


    /**
     * Set draft files to match what's going on in the current active eval
     *
     * @return an evaluation object holding the written data
     */
    public static SBNErgoEvaluation writeFieldsToDraft(Context mContext,
                                                       int fileNumber, SBNErgoEvaluation sbnEvaluation) {

        // The reverse direction of populateFieldsFromDraft: live LocalData values are copied into
        // draft slot fileNumber, replacing whatever it held.
        SBNErgoEvaluation sbnTempEvaluation = new SBNErgoEvaluation();

        String[] initEvals = new String[CONSTANTS.INITIAL_COUNT]; //NUMBER OF INITIAL EVAL QUESTIONS
        String[] evalQuestions = new String[CONSTANTS.EVALUATIONS_COUNT]; //NUMBER OF GENERAL QUESTIONS
        String[] measurements = new String[CONSTANTS.MEASUREMENTS_COUNT]; //NUMBER OF MEASUREMENT QUESTIONS

        //Get operator data, save as strings
        String operatorName = LocalData.getString(mContext, "operatorName", "unknown");
        String operatorEmail = LocalData.getString(mContext, "operatorEmail", "unknown");
        String operatorHeight = LocalData.getString(mContext, "operatorHeight", "unknown");
        String operatorWeight = LocalData.getString(mContext, "operatorWeight", "unknown");
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorName", operatorName);
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorEmail", operatorEmail);
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorHeight", operatorHeight);
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorWeight", operatorWeight);

        //paths
        String photo1 = LocalData.getString(mContext, "photo1path", "");
        String photo2 = LocalData.getString(mContext, "photo2path", "");
        String pdf = LocalData.getString(mContext, "reportPDFPath", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "photo1path", photo1);
        LocalEvalDraftsData.setString(mContext, fileNumber, "photo2path", photo2);
        LocalEvalDraftsData.setString(mContext, fileNumber, "reportPDFPath", pdf);

        String dateString = LocalData.getString(mContext, "completionDate", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", dateString);
        // An evaluation with no completion date is stamped with the current time when written
        // here, so every draft saved by this method ends with a non-empty date.
        if ("".equals(dateString)) {
            Date d = new Date();
            SimpleDateFormat converter = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
            String datestring = converter.format(d);
            LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", datestring);
        } else {
            LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", dateString);
        }


        //get the actual original evals
        for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
            String fieldname = "initial-" + (i + 1);
            initEvals[i] = LocalData.getString(mContext, fieldname, "");
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, initEvals[i]);
        }

        for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
            String fieldname = "measurement-" + (i + 1);
            measurements[i] = LocalData.getString(mContext, fieldname, "");
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, measurements[i]);
        }

        for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
            String fieldname = "evaluation-" + (i + 1);
            evalQuestions[i] = LocalData.getString(mContext, fieldname, "");
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, evalQuestions[i]);
        }


        //get the text relevant to each section's comments box
        String commentsText = LocalData.getString(mContext, "commentsText", "unknown");
        LocalEvalDraftsData.setString(mContext, fileNumber, "commentsText", commentsText);

        //get the sections associated with each comment
        String commentsSections = LocalData.getString(mContext, "commentsSections", "unknown");
        LocalEvalDraftsData.setString(mContext, fileNumber, "commentsSections", commentsSections);


        sbnTempEvaluation.setOperatorName(operatorName);
        sbnTempEvaluation.setOperatorEmail(operatorEmail);
        sbnTempEvaluation.setOperatorHeight(operatorHeight);
        sbnTempEvaluation.setOperatorWeight(operatorWeight);
        sbnTempEvaluation.setPhotoFilePath(photo1);
        sbnTempEvaluation.setPhotoFilePath2(photo2);

        sbnTempEvaluation.setInitEvals(initEvals);

        sbnTempEvaluation.setMeasurements(measurements);

        sbnTempEvaluation.setEvalQuestions(evalQuestions);

        Log.v("SBN Ergonomics", "Successfully wrote current Eval data to  new Draft " + fileNumber);

        return sbnTempEvaluation;
    }

    /**
     * TODO: note this gets called in loops for already existing Drafts
     * then again to write our data back to a new file
     * this should be fine because of how we make sure the new Draft far enough ahead
     * DOUBLE CHECK THIS ASSUMPTION
     * <p>
     * TODO: rewrite to make sure we're getting or setting correctly based on which way we're going
     * (currently a hodgepodge of from live and from draft methods - make sure they're correct)
     * <p>
     * Set draft files to match what's going on in another draft
     *
     * @return a parallel evaluation object, based on our source
     **/
    //TODO: instead start from sbn eval & default files?
    public static SBNErgoEvaluation copyDraftToDraft(Context mContext,
                                                     int sourceFileNumber, int targetFileNumber) {

        // Overwrites every key of targetFileNumber with the source's value. The source slot and
        // the live LocalData keys are left unchanged, which is what lets deleteDraft shift slots
        // down one at a time.
        SBNErgoEvaluation sbnTempEvaluation = new SBNErgoEvaluation();

        String[] initEvals = new String[CONSTANTS.INITIAL_COUNT]; //NUMBER OF INITIAL EVAL QUESTIONS
        String[] evalQuestions = new String[CONSTANTS.EVALUATIONS_COUNT]; //NUMBER OF GENERAL QUESTIONS
        String[] measurements = new String[CONSTANTS.MEASUREMENTS_COUNT]; //NUMBER OF MEASUREMENT QUESTIONS

        //Get source draft data and save to the target draft, plus our temp eval
        String operatorName = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "operatorName", "unknown");
        String operatorEmail = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "operatorEmail", "unknown");
        String operatorHeight = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "operatorHeight", "unknown");
        String operatorWeight = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "operatorWeight", "unknown");
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "operatorName", operatorName);
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "operatorEmail", operatorEmail);
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "operatorHeight", operatorHeight);
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "operatorWeight", operatorWeight);

        //paths
        String photo1 = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "photo1path", "");
        String photo2 = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "photo2path", "");
        String pdf = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "reportPDFPath", "");

        LocalEvalDraftsData.setString(mContext, targetFileNumber, "photo1path", photo1);
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "photo2path", photo2);
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "reportPDFPath", pdf);

        String dateString = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "completionDate", "");

        // An empty source date does not stay empty. The target gets the current time instead, so
        // shifting a draft that never had a date gives it one.
        if ("".equals(dateString)) {
            //this draft hasn't really been populated, set the completion date to now
            Date d = new Date();
            SimpleDateFormat converter = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
            String datestring = converter.format(d);
            LocalEvalDraftsData.setString(mContext, targetFileNumber, "completionDate", datestring);
        } else {
            LocalEvalDraftsData.setString(mContext, targetFileNumber, "completionDate", dateString);
        }

        for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
            String fieldname = "initial-" + (i + 1);
            initEvals[i] = LocalEvalDraftsData.getString(mContext, sourceFileNumber, fieldname, "");
            LocalEvalDraftsData.setString(mContext, targetFileNumber, fieldname, initEvals[i]);
        }

        for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
            String fieldname = "measurement-" + (i + 1);
            measurements[i] = LocalEvalDraftsData.getString(mContext, sourceFileNumber, fieldname, "");
            LocalEvalDraftsData.setString(mContext, targetFileNumber, fieldname, measurements[i]);
        }



        for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
            String fieldname = "evaluation-" + (i + 1);
            evalQuestions[i] = LocalEvalDraftsData.getString(mContext, sourceFileNumber, fieldname, "");
            LocalEvalDraftsData.setString(mContext, targetFileNumber, fieldname, evalQuestions[i]);
        }

        //TODO: this is really grabbing more than we want it to - may pass in data to compensate
        //get the text relevant to each section's comments box
        String commentsText = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "commentsText", "unknown");
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "commentsText", commentsText);

        //get the sections associated with each comment
        String commentsSections = LocalEvalDraftsData.getString(mContext, sourceFileNumber, "commentsSections", "unknown");
        LocalEvalDraftsData.setString(mContext, targetFileNumber, "commentsSections", commentsSections);


        sbnTempEvaluation.setOperatorName(operatorName);
        sbnTempEvaluation.setOperatorEmail(operatorEmail);
        sbnTempEvaluation.setOperatorHeight(operatorHeight);
        sbnTempEvaluation.setOperatorWeight(operatorWeight);
        sbnTempEvaluation.setPhotoFilePath(photo1);
        sbnTempEvaluation.setPhotoFilePath2(photo2);

        sbnTempEvaluation.setInitEvals(initEvals);

        sbnTempEvaluation.setMeasurements(measurements);

        sbnTempEvaluation.setEvalQuestions(evalQuestions);

        Log.v("SBN Ergonomics", "Successfully wrote current Eval data to  new Draft " + targetFileNumber);

        return sbnTempEvaluation;
    }

    /**
     * Empty all localdata fields associated with the given file number
     *
     */
    public static void purgeLocalEvalData(Context mContext, int fileNumber) {

        //Clear operator data
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorName", "");
        // Keys are set to empty strings rather than removed. draftCount is not changed here, so
        // callers adjust the count themselves.
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorEmail", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorHeight", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorWeight", "");

        //paths - we don't actually want to delete the photo files themselves, just the reference to them(TODO: this applies to the PDFs, trash, too)
        LocalEvalDraftsData.setString(mContext, fileNumber, "photo1path", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "photo2path", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "reportPDFPath", "");

        LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", "");


        for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
            String fieldname = "initial-" + (i + 1);
            //FIXME: need to preserve values to edit live OR write edits to draft
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, "");
        }

        for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
            String fieldname = "measurement-" + (i + 1);
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, "");
        }

        for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
            String fieldname = "evaluation-" + (i + 1);

            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, "");
        }

        Log.v("SBN Ergonomics", "Deleted data from Draft #" + fileNumber);
        LocalEvalDraftsData.setString(mContext, fileNumber, "commentsText", "");
        LocalEvalDraftsData.setString(mContext, fileNumber, "commentsSections", "");
    }


    /**
     * Cycle through all the drafts, call
     * purgeLocalEvalData on them to erase
     *
     */
    public static void purgeAllDrafts(Context mContext, int fileNumber) {
        // Slots 1 to draftCount are cleared and the count is set to zero, while fileNumber is only
        // logged. With a count of zero nothing is cleared and a toast is shown instead.
        int numDrafts = LocalData.getInt(mContext, "draftCount", 0);
        Log.v("SBN Ergonomics Drafts", "Found " + numDrafts + " drafts in LocalData, " + fileNumber + " in input");
        if (numDrafts != 0) {
            for (int i = 1; i <= numDrafts; i++) {
                purgeLocalEvalData(mContext, i);
                Log.v("SBN Ergonomics Drafts", "Wiped Draft #" + i);
            }
            //Update our count to zero
            LocalData.setInt(mContext, "draftCount", 0);
        } else {
            //No unsaved evaluations found to delete, don't bother trying to purge them
            Toaster.pop(mContext, "Did not find any unsaved evaluations.", 3000);
        }
    }

    /**
     * Shifts files to fill in the gaps, then deletes the last one
     *
     */
    public static boolean deleteDraft(Context mContext, int fileNumber) {

        // Draft slots are numbered from 1 up to draftCount, and fileNumber is expected in that
        // range so the shift below keeps the slots contiguous.
        int DELETED = fileNumber;

        int HIGH = LocalData.getInt(mContext, "draftCount");

        int DIFF = HIGH - DELETED;

        Log.v("SBN Ergonomics Drafts", "Targeting draft #" + DELETED + " for deletion");

        Log.v("SBN Ergonomics Drafts", "Initially " + HIGH + " drafts");

        //Wipe the one we're deleting
        purgeLocalEvalData(mContext, DELETED);
        Log.v("SBN Ergonomics Drafts", "Deleted draft #" + DELETED);

        //Copy successive drafts to our file number, working our way up
        for (int i = DELETED; i < HIGH; i++) {
            copyDraftToDraft(mContext, i + 1, i);
            Log.v("SBN Ergonomics Drafts", "Copied draft #" + (i + 1) + " to draft #" + i);
        }

        //Remove the HIGHest one, since it's now being duplicated
        purgeLocalEvalData(mContext, HIGH);
        Log.v("SBN Ergonomics Drafts", "Deleted last draft, which was #" + HIGH);

        //Update our count
        LocalData.setInt(mContext, "draftCount", HIGH - 1);

        int newhigh = LocalData.getInt(mContext, "draftCount", 0);

        Log.v("SBN Ergonomics Drafts", "New draft count is " + newhigh);

        // Returns false on every path.
        return false;
    }

    /**
     * Set draft files to test values to confirm rest of process working
     *
     */
    public static void populateDraftWithTestFields(Context mContext,
                                                   int fileNumber, SBNErgoEvaluation sbnEvaluation) {

        //TODO: may need to change these to work with recommendations
        String[] initEvals = new String[CONSTANTS.INITIAL_COUNT]; //NUMBER OF INITIAL EVAL QUESTIONS
        // Fills slot fileNumber with fixed values. reportPDFPath is not written, so it keeps
        // whatever the slot already held.
        String[] evalQuestions = new String[CONSTANTS.EVALUATIONS_COUNT]; //NUMBER OF GENERAL QUESTIONS
        String[] measurements = new String[CONSTANTS.MEASUREMENTS_COUNT]; //NUMBER OF MEASUREMENT QUESTIONS

        //Set operator data
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorName", "test");
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorEmail", "test@test.com");
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorHeight", "68");
        LocalEvalDraftsData.setString(mContext, fileNumber, "operatorWeight", "125");

        //paths
        //TODO: maybe make real ones
        LocalEvalDraftsData.setString(mContext, fileNumber, "photo1path", "/storage/emulated/0/saved_images/Image-869235.jpg");
        LocalEvalDraftsData.setString(mContext, fileNumber, "photo2path", "/storage/emulated/0/saved_images/Image-869235.jpg");

        LocalData.getString(mContext, "completionDate", "");
        new Date().toString();

        Date tempDate = new Date();
        SimpleDateFormat converter = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
        String datestring = converter.format(tempDate);
        LocalEvalDraftsData.setString(mContext, fileNumber, "completionDate", datestring);

        for (int i = 0; i < CONSTANTS.INITIAL_COUNT; i++) {
            String fieldname = "initial-" + (i + 1);
            initEvals[i] = LocalData.getString(mContext, fieldname,
                    "");
            // Each test answer is its own 1-based index as text, so "initial-3" holds "3" and
            // "measurement-8" holds "8".
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, String.valueOf(i + 1));
        }

        for (int i = 0; i < CONSTANTS.MEASUREMENTS_COUNT; i++) {
            String fieldname = "measurement-" + (i + 1);

            measurements[i] = LocalData.getString(mContext, fieldname,
                    "");

            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, String.valueOf(i + 1));

        }

        for (int i = 0; i < CONSTANTS.EVALUATIONS_COUNT; i++) {
            String fieldname = "evaluation-" + (i + 1);
            evalQuestions[i] = LocalData.getString(mContext, fieldname,
                    "");
            LocalEvalDraftsData.setString(mContext, fileNumber, fieldname, String.valueOf(i + 1));
        }

        //get the text relevant to each section's comments box
        String commentsText = "Test 1|Test 2|Test 3";

        //get the sections associated with each comment
        String commentsSections = "Desk|Keyboard & Mouse|Monitor";
        // Comments are stored as parallel '|'-separated lists, where the nth text belongs to the
        // nth section. "Test 2" therefore pairs with "Keyboard & Mouse", and both lists hold three
        // entries.
        LocalEvalDraftsData.setString(mContext, fileNumber, "commentsText", commentsText);
        LocalEvalDraftsData.setString(mContext, fileNumber, "commentsSections", commentsSections);

        Log.v("SBN Ergonomics", "Successfully wrote Test Data to Draft " + fileNumber);
    }

    //TODO: move this to EvaluationUtils when ready, avoid dupe method names

    /**
     * Set up a JSON object for the answers of one question section
     *
     */

    public static JSONObject initEvalJS(Context context, String[] evalQuestions, String evalNameStub,
                                        int evalQuestionCount) throws JSONException {
        // The question array must hold at least evalQuestionCount entries, otherwise questions[i]
        // throws ArrayIndexOutOfBoundsException. Answers are read from the live LocalData keys,
        // not from a draft, and default to "No".
        String[] questions = evalQuestions;
        String fieldname;

        JSONObject questionsObj = new JSONObject();
        JSONArray questionsArr = new JSONArray();

        // With stub "initial-" and count 15, this reads "initial-1" through "initial-15" and emits
        // them in that order.
        for (int i = 0; i < evalQuestionCount; i++) {
            JSONObject questionObj = new JSONObject();
            fieldname = evalNameStub + (i + 1);

            String value = LocalData.getString(context, fieldname, "No");

            questionObj.put("answer", value);
            questionObj.put("questionText", questions[i]);

            questionsArr.put(questionObj);
        }
        questionsObj.put("questions", questionsArr);

        // Add the section title, based on which stub was passed
        String sectiontitle = "Ergonomics Section";
        if (evalNameStub == "initial-") {
            sectiontitle = "Initial Evaluation";
        }
        if (evalNameStub == "measurement-") {
            sectiontitle = "Measure (in inches) ";
        }
        if (evalNameStub == "evaluation-") {
            sectiontitle = "Evaluation Questions";
        }
        questionsObj.put("sectionTitle", sectiontitle);

        return questionsObj;
    }


    /**
     * Set up journal object for all of the data
     *
     */

    public static JSONObject generateAllJsonForDraft(Context mContext, int fileNumber) throws JSONException {

        // The result has the shape {"information": [nine section objects], "sectionTitle":
        // "evaluation"}. The numbering in the comment below (0 metadata through 8 comments)
        // follows the order of the puts further down, so reordering them shifts every index.
        JSONObject sectionsObj = new JSONObject();
        JSONArray sectionsArr = new JSONArray();

        //Section #0- Metadata/User Info
        //Sections #1-3 are straight-forward questions
        //Sections #4-7 are seat questions
        //Section #8 - Comments info

        JSONArray metaArr = new JSONArray();

        String operatorName = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorName", "unknown");
        String operatorEmail = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorEmail", "unknown");
        String operatorHeight = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorHeight", "unknown");
        String operatorWeight = LocalEvalDraftsData.getString(mContext, fileNumber, "operatorWeight", "unknown");

        //paths
        String photo1 = LocalEvalDraftsData.getString(mContext, fileNumber, "photo1path",
                "");

        String photo2 = LocalEvalDraftsData.getString(mContext, fileNumber, "photo2path",
                "");
        String pdf = LocalEvalDraftsData.getString(mContext, fileNumber, "reportPDFPath",
                "");
        String date = LocalEvalDraftsData.getString(mContext, fileNumber, "completionDate",
                "");

        String[] iqs = mContext.getResources().getStringArray(R.array.initial_evaluation_questions);
        String[] mqs = mContext.getResources().getStringArray(R.array.measurement_questions);
        String[] eqs = mContext.getResources().getStringArray(R.array.evaluation_questions);
        String commentsText = LocalEvalDraftsData.getString(mContext, fileNumber, "commentsText", "");
        String commentsSections = LocalEvalDraftsData.getString(mContext, fileNumber, "commentsSections",
                "");


        //Position the Initial Data in the Array
        JSONObject userMETA = new JSONObject();

        // These start as null so that, if a builder throws, the sections not yet built go into the
        // array as null and the nine positions stay fixed.
        JSONObject initsI = null;
        JSONObject initsM = null;
        JSONObject initsE = null;
        JSONObject initsRecD = null;
        JSONObject initsRecK = null;
        JSONObject initsRecM = null;
        JSONObject initsRecS = null;
        JSONObject commentsJS = null;

        try {
            JSONObject metadataObj = new JSONObject();

            metadataObj.put("operatorName", operatorName);
            metadataObj.put("operatorEmail", operatorEmail);
            metadataObj.put("operatorHeight", operatorHeight);
            metadataObj.put("operatorWeight", operatorWeight);
            metadataObj.put("photo1", photo1);
            metadataObj.put("photo2", photo2);
            metadataObj.put("pdf", pdf);
            metadataObj.put("completionDate", date);


            metaArr.put(metadataObj);
            userMETA.put("metadata", metaArr);

            // The section builders called here are EvaluationUtils methods, not the initEvalJS
            // defined in this class.
            initsI = EvaluationUtils.initEvalJS(mContext, iqs, "initial-", CONSTANTS.INITIAL_COUNT);

            initsM = EvaluationUtils.initEvalJS(mContext, mqs, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);

            initsE = EvaluationUtils.initEvalJS(mContext, eqs, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);

            initsRecD = RecommendationUtils.generateSeatRecsForDraft(mContext, "Desk", fileNumber);

            initsRecK = RecommendationUtils.generateSeatRecsForDraft(mContext, "Keyboard & Mouse", fileNumber);

            initsRecM = RecommendationUtils.generateSeatRecsForDraft(mContext, "Monitor", fileNumber);

            initsRecS = RecommendationUtils.generateSeatRecsForDraft(mContext, "Seat", fileNumber);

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

        //Parent node
        sectionsObj.put("information", sectionsArr);
        sectionsObj.put("sectionTitle", "evaluation");


        return sectionsObj;

    }

    /**
     * Save all of the local data to a new file
     *
     */
    public static void saveDraftEvalsToFile(Context mContext, String name) {
        // Writes draft slots 1 to draftCount into one backup file under saved_eval_backups on
        // external storage. Its absolute path is recorded under currentevaldraftsfile only after
        // the write completes without an exception.
        Log.i(TAG, "Attempting to save current evaluation to file!");

        //Build SBNErgoEvaluation objects
        SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();
        SBNErgoEvaluation sbnTempEvaluation = new SBNErgoEvaluation();

        //Setup file for writing
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmm");
        // The name is resolved to the minute, so two saves within the same minute target the same
        // file and the later one replaces it.
        String date = df.format(new Date());

        String fn = "sbn-ergo-eval-draft-" + date + ".json";
        //TODO: maybe someday allow user to customize
        //TODO: PURGE THE BLANK ONES (no initial eval) *before* numbering the files

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_eval_backups");
        myDir.mkdirs();
        File file = new File(myDir, fn);

        JSONObject allDrafts = new JSONObject();
        JSONArray draftsArr = new JSONArray();
        JSONObject currentJson = new JSONObject();

        // With a count of zero the file is still written, holding an empty "information" array.
        int total = LocalData.getInt(mContext, "draftCount", 0);

        for (int i = 1; i <= total; i++) {

            // A draft whose JSON fails is skipped. The array can then hold fewer entries than
            // draftCount, and positions no longer match slot numbers.
            try {
                currentJson = EvaluationDraftUtils.generateAllJsonForDraft(mContext, i);
                draftsArr.put(currentJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //The "information" node holds the array of all drafts
        try {
            allDrafts.put("information", draftsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Do the actual write
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The JSON text goes through Java serialization as a single String object. The file
            // therefore begins with a serialization header and is read back with
            // ObjectInputStream.readObject rather than as plain JSON text.
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // Indented three spaces per nesting level.
            String josn = allDrafts.toString(3);

            os.writeObject(josn);
            os.close();
            fos.close();

            //store the file path as currentevaldraftsfile
            String p = file.getAbsolutePath();
            LocalData.setString(mContext, "currentevaldraftsfile", p);

            Log.i(TAG, "Successfully saved current evaluation to file! :: " + p);

        } catch (IOException e) {
            Log.e(TAG, "Failed to save current evaluation to file!");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }//end save eval to file


}
