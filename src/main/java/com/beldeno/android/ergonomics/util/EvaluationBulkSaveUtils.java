/*
 * Uploads locally stored draft ergonomic evaluations to Parse and reports the outcome in dialogs.
 * saveAllDrafts validates draft slot 1 and checks the network, then calls saveToParse with a
 * RequestCallback. saveToParse runs an AsyncTask that, for each draft slot from 1 up to the stored
 * draftCount, builds an ErgonomicEvaluation ParseObject from local data, uploads two photos and a
 * generated PDF as ParseFiles, and saves the object, all with blocking saves on the worker thread.
 * onPostExecute then calls error() if any save failed, otherwise success(); success purges the
 * local drafts, and both paths open createBulkSaveDialog. Instance fields such as
 * draftCandidatePosition, progressTitle, pdfFile, pdfMeta and originator are shared by the worker
 * loop, the PDF callback and the UI callbacks, and they keep their values from one draft, and from
 * one call, to the next.
 */
package com.beldeno.android.ergonomics.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.MainActivity;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.reports.ErgoEvaluationPDF;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationBulkSaveUtils {

    /**
     * Set only by the two-argument saveToParse, and it stays set for later calls of the
     * one-argument form. When it is null, onPostExecute neither reports nor shows a toast.
     */
    private RequestCallback callback = null;
    /**
     * Written inside the PDF callback and attached to each evaluation, so it holds the most recent
     * draft's PDF upload.
     */
    private ParseFile pdfFile;
    /**
     * Starts null and is assigned only inside the PDF callback. The check that follows createPDF
     * reads it.
     */
    private JSONObject pdfMeta;
    private SBNException mSBNException = new SBNException();
    /**
     * The 1-based slot of the draft being processed. The worker loop and saveAllDrafts write it,
     * and logs and dialogs on the UI thread read it.
     */
    private int draftCandidatePosition;
    private String progressTitle;
    private String draftCountString;
    /**
     * Copied from the num argument of saveAllDrafts. A value of 0 makes the failure dialog's OK
     * button only dismiss the dialog instead of returning to MainActivity.
     */
    private int originator = 0;

    /**
     * The callback is stored before the task starts so that onPostExecute can report to it.
     */
    public void saveToParse(final Context context, RequestCallback callback) {
        this.callback = callback;
        saveToParse(context);
    }

    /**
     * Uploads every locally stored draft evaluation, with its photos and
     * PDF report, to Parse.
     */
    public void saveToParse(final Context context) {

        LocalData.getString(context, "reportPDFPath", "");

        // onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and doInBackground
        // runs on a worker, which keeps the blocking Parse save() calls off the UI thread.
        new AsyncTask<Void, String, Void>() {
            // Created together with the task, so report() always finds it non-null.
            private ProgressDialog mDialog = new ProgressDialog(context);
            int mCurrent = 0;
            int mCount = 0;
            // Set by any failed photo, PDF or evaluation save; onPostExecute then reports error().
            boolean mFailed = false;

            @Override
            protected void onPreExecute() {
                mDialog.setTitle("Saving Evaluation to Cloud");
                mDialog.show();
            }

            @Override
            protected Void doInBackground(Void... commands) {

                // Read once, so drafts added during the upload are not included. A count of zero
                // skips the loop and success is reported.
                int numDrafts = LocalData.getInt(context, "draftCount", 0);
                draftCountString = "" + numDrafts;

                // iterate through to draft number
                draftCandidatePosition = 0;

                SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();
                String customTitlePre = "Draft #";
                String customTitlePost = " of " + numDrafts + "\n";

                // Slots are 1-based: a draftCount of 3 processes drafts 1, 2 and 3.
                for (int c = 0,i = 1; i <= numDrafts; c++,i++) {
                    
                    // special candidate for us being cognizant of how many times we're cycling through this...
                    draftCandidatePosition = i;

                    // E.g. draft 2 of 3 gives "Draft #2 of 3" followed by a newline, and each
                    // progress message adds its step after that newline.
                    String customProgressTitle = "" + customTitlePre + draftCandidatePosition + customTitlePost;
                    progressTitle = customProgressTitle;

                    // Loads slot i into the single SBNErgoEvaluation that every iteration reuses.
                    EvaluationDraftUtils.populateFieldsFromDraft(context, draftCandidatePosition, sbnEvaluation);
                    Log.e("SBN Ergonomics", "Running submission attempt for Draft #" + draftCandidatePosition);
                    Log.e("SBN Ergonomics", "populated fields!");
                    EvaluationUtils.populateFields(context, sbnEvaluation);
                    Log.e("SBN Ergonomics", "copied fields to log!");
                    Log.e("SBN Ergonomics", "saving to parse!");

                    //Create parse object to write to
                    final ParseObject parseObject = new ParseObject("ErgonomicEvaluation");
                    // This completionDate is replaced further down by a second timestamp taken
                    // just before the photos are read.
                    parseObject.put("completionDate", new Date());
                    String operatorName = LocalData.getString(context, "operatorName", "Evaluator");
                    parseObject.put("operator", operatorName);
                    // read json fields from string array language

                    String[] iqs = context.getResources().getStringArray(R.array.initial_evaluation_questions);
                    String[] mqs = context.getResources().getStringArray(R.array.measurement_questions);
                    String[] eqs = context.getResources().getStringArray(R.array.evaluation_questions);

                    //Create JSON objects for fields to write to Parse
                    JSONObject initsI = null;
                    JSONObject initsM = null;
                    JSONObject initsE = null;
                    JSONObject initsRecD = null;
                    JSONObject initsRecK = null;
                    JSONObject initsRecM = null;
                    JSONObject initsRecS = null;

                    JSONObject commentsJS = null;

                    String commentsText = LocalData.getString(context, "commentsText", "");
                    String commentsSections = LocalData.getString(context, "commentsSections", "");

                    // initialize json objects filled with the values

                    try {
                        // Each section is built from its question array, a key prefix and a fixed
                        // count. A JSONException stops the remaining builders in this block and
                        // leaves their objects null.
                        initsI = EvaluationUtils.initEvalJS(context, iqs, "initial-", CONSTANTS.INITIAL_COUNT);
                        initsM = EvaluationUtils.initEvalJS(context, mqs, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);
                        initsE = EvaluationUtils.initEvalJS(context, eqs, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);

                        // One recommendations object for each workstation area, selected by area
                        // name.
                        initsRecD = RecommendationUtils.generateSeatRecs(context, "Desk");
                        initsRecK = RecommendationUtils.generateSeatRecs(context, "Keyboard & Mouse");
                        initsRecM = RecommendationUtils.generateSeatRecs(context, "Monitor");
                        initsRecS = RecommendationUtils.generateSeatRecs(context, "Seat");

                        commentsJS = EvaluationUtils.initCommentsJS(context, commentsText, commentsSections);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        initsI.toString(3);
                        initsM.toString(3);
                        initsE.toString(3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    parseObject.put("initialEvaluation", initsI);
                    parseObject.put("evaluationQuestions", initsE);
                    parseObject.put("measurements", initsM);

                    parseObject.put("recommendationsDesk", initsRecD);
                    parseObject.put("recommendationsKeyboardMouse", initsRecK);
                    parseObject.put("recommendationsMonitor", initsRecM);
                    parseObject.put("recommendationsSeat", initsRecS);

                    parseObject.put("comments", commentsJS);

                    // Links the record to the Parse user who is signed in;
                    // ParseUser.getCurrentUser() returns null when nobody is signed in.
                    parseObject.put("evaluator", ParseUser.getCurrentUser());

                    Date d = new Date();

                    parseObject.put("completionDate", d);

                    //// open input stream on picture 1
                    File file = new File(LocalData.getString(context, "photo1path"));
                    // The array is sized from file.length(), which is 0 for a missing file and so
                    // gives an empty upload. If opening or reading fails, the array stays
                    // zero-filled and is still uploaded.
                    byte[] data = new byte[(int) file.length()];
                    FileInputStream fis;
                    try {
                        // read file data into byte array
                        fis = new FileInputStream(file);
                        fis.read(data);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // create file object

                    String photo1path = LocalData.getString(context, "photo1path").replace("/", "");
                    // Uploaded under the fixed name SideView.jpeg; the URL it gets after saving is
                    // used for the pointer below.
                    ParseFile photo = new ParseFile("SideView.jpeg", data);

                    publishProgress(progressTitle + "Saving picture # 1");

                    try {
                        // A blocking upload. A failure sets mFailed but the draft is still
                        // processed, so the photo entry can end up with a null URL.
                        photo.save();
                    } catch (ParseException e) {
                        mFailed = true;
                        e.printStackTrace();
                    }

                    String u = photo.getUrl();
                    String fileName = LocalData.getString(context, "photo1path");

                    // Builds a Parse File pointer by hand, with url, __type File, and name taken
                    // from the last path segment of the URL.
                    JSONObject fileStyle = new JSONObject();
                    try {
                        fileStyle.put("url", u);
                        fileStyle.put("__type", "File");

                        // E.g. a URL ending in /ab12_SideView.jpeg gives the name
                        // ab12_SideView.jpeg. A null URL after a failed save gives Photo.
                        if (u != null && u.contains("/")) {
                            fileName = u.substring(u.lastIndexOf("/") + 1);
                        } else {
                            fileName = "Photo";
                        }

                        fileStyle.put("name", fileName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    parseObject.put("sideView", fileStyle);

                    //// open input stream on picture 2
                    File file2 = new File(LocalData.getString(context, "photo2path"));
                    // Read the same way as picture 1; a missing file gives an empty array.
                    byte[] data2 = new byte[(int) file2.length()];
                    try {
                        // read file data into byte array
                        final FileInputStream fis2 = new FileInputStream(file2);
                        fis2.read(data2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // create photo2 object
                    String photo2path = LocalData.getString(context, "photo2path").replace("/", "");
                    ParseFile photo2 = new ParseFile("BackView.jpeg", data2);

                    publishProgress(progressTitle + "Saving picture # 2");

                    try {
                        // Handled like picture 1: a failure sets mFailed and processing goes on.
                        photo2.save();
                    } catch (ParseException e) {
                        mFailed = true;
                        e.printStackTrace();
                    }

                    String u2 = photo2.getUrl();

                    JSONObject fileStyle2 = new JSONObject();
                    try {
                        fileStyle2.put("url", u2);
                        fileStyle2.put("__type", "File");

                        // fileName still holds photo 1's value until it is overwritten here.
                        if (u2 != null && u2.contains("/")) {
                            fileName = u2.substring(u2.lastIndexOf("/") + 1);
                        } else {
                            fileName = "Photo";
                        }

                        fileStyle2.put("name", fileName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The back photo is stored under backView and the side photo under sideView.
                    parseObject.put("backView", fileStyle2);

                    // the PDF writer hands the written file path to this callback,
                    // which uploads the PDF and records its metadata
                    new ErgoEvaluationPDF(context, mSBNException).createPDF(new Callback() {
                        public void result(Object o) {
                            // The written path arrives as an Object and is cast to String.
                            String pdfPath = (String) o;

                            File pdf = new File(pdfPath);
                            // This runs on the background thread, so a failed report is only marked
                            // here. The PDF upload below still runs, and onPostExecute reports error().
                            if (pdf.exists() && pdf.canRead()) {
                                Uri.parse("file://" + pdf);
                            } else {
                                mFailed = true;
                            }

                            // prefer the stored report path, fall back to the returned file
                            String reportPDFPath = LocalData.getString(context, "reportPDFPath", "");

                            File localPdfFile;

                            // A non-empty stored reportPDFPath is used even when it differs from
                            // the path this callback received.
                            if ((reportPDFPath.isEmpty() == false) && !reportPDFPath.equalsIgnoreCase("")) {
                                localPdfFile = new File(reportPDFPath);

                                Log.v("SBN Ergonomics", "Acquired PDF localdata path: " + reportPDFPath);

                            } else {
                                localPdfFile = pdf;

                                Log.v("SBN Ergonomics", "Failed to acquire PDF localdata path");

                            }


                            //create byte array of right size
                            byte[] data3 = new byte[(int) localPdfFile.length()];

                            Log.v("SBN Ergonomics", "Created byte array for size: " + localPdfFile.length());


                            FileInputStream fis3;
                            try {
                                Log.v("SBN Ergonomics", "Attempting PDF inputstream-read: " + reportPDFPath);

                                // A missing or unreadable file leaves data3 empty or zero-filled,
                                // and that content is still uploaded.
                                fis3 = new FileInputStream(localPdfFile);
                                fis3.read(data3);

                                Log.v("SBN Ergonomics", "Done with PDF inputstream-read: " + reportPDFPath);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //// create parsefile for pdf and send it to cloud

                            pdfFile = new ParseFile("file.pdf", data3);

                            Log.v("SBN Ergonomics", "Created new ParseFile with size: " + data3.length);

                            publishProgress(progressTitle + "Saving pdf copy");

                            try {
                                Log.v("SBN Ergonomics", "Attempting PDF save");
                                // A blocking upload, like the photos. After a failure, getUrl()
                                // below can return null.
                                pdfFile.save();
                                Log.v("SBN Ergonomics", "Succeeded PDF save");

                            } catch (ParseException e) {
                                Log.v("SBN Ergonomics", "Failed PDF save");
                                mFailed = true;

                                e.printStackTrace();
                            }

                            String pdfPathU = pdfFile.getUrl();

                            Log.v("SBN Ergonomics", "Got new URL from Parse: " + pdfFile.getUrl());


                            JSONObject pdfFileStyle = new JSONObject();
                            try {
                                Log.v("SBN Ergonomics", "Started PDF meta gen");

                                pdfFileStyle.put("url", pdfPathU);
                                pdfFileStyle.put("__type", "File");
                                // Here name holds the full URL, unlike the photo entries, which
                                // keep only the last segment.
                                pdfFileStyle.put("name", pdfPathU);

                                // Reached only when every put succeeded; otherwise pdfMeta keeps
                                // its earlier value.
                                pdfMeta = pdfFileStyle;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Android's JSONObject.put with a null value removes the key. So after a
                    // failed PDF upload, name is absent, isNull returns true and no pdf is
                    // attached. What gets attached is the pdfFile ParseFile, not the pdfMeta JSON.
                    if (!pdfMeta.isNull("name")) {
                        parseObject.put("pdf", pdfFile);
                        Log.v("SBN Ergonomics", "Put ParseFile in ParseObject");
                    }
                    //// actually send parseobject to parse

                    //Report "Saving final report" as a single string.
                    publishProgress(progressTitle + "Saving final report");
                    try {
                        // Sends the evaluation with its photo pointers and JSON sections. On
                        // failure the Parse error message replaces the dialog text and the loop
                        // moves on to the next draft.
                        parseObject.save();
                    } catch (ParseException e) {
                        mFailed = true;
                        publishProgress(e.getMessage());
                        e.printStackTrace();
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Dismissed before the callback runs, so it does not cover the dialogs that
                // success() or error() open.
                mDialog.dismiss();

                // error() runs when any save of any draft failed, so no draft is purged; otherwise
                // success() runs, and the toast appears only in that case.
                if (callback != null && mFailed) {
                    callback.error();
                } else if (callback != null) {
                    callback.success();
                    Toaster.pop(context, "All unsaved evaluations were successfully uploaded to the cloud.", 2500);
                }


            }

            @Override
            protected void onProgressUpdate(String... progress) {
                // Only the first string is shown; every publishProgress call in this task passes
                // exactly one.
                report(progress[0]);
            }

            // Keeps the title set in onPreExecute and replaces only the message with the current
            // step.
            private void report(String msg) {

                if (mDialog == null) {
                    mDialog = new ProgressDialog(context);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setTitle("Saving Evaluation " + draftCandidatePosition + " to Cloud");
                }

                mDialog.setMessage(msg);
                if (mCount > 0) {
                    mDialog.setMax(100);
                    mDialog.setProgress(mCurrent);
                }
                mDialog.show();
            }

            private void report(String msg, String title, String total) {

                if (mDialog == null) {
                    mDialog = new ProgressDialog(context);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setTitle("Saving Evaluation " + draftCandidatePosition + " of " + total + " to Cloud");
                }

                mDialog.setMessage(msg);
                if (mCount > 0) {
                    mDialog.setMax(100);
                    mDialog.setProgress(mCurrent);
                }
                mDialog.show();
            }

        }.execute();
    }

    /**
     * A statusCode of 0 shows the failure dialog and any other value shows the success dialog. The
     * dialog cannot be cancelled, so it closes only through OK.
     */
    public void createBulkSaveDialog(final Context mContext, int statusCode, int origin) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);

        if (statusCode == 0) {
            Log.e("SBN Ergo", "StatusCode check 0!");

            builder.setTitle("Couldn't save a report to the cloud!").setMessage("The report could not be saved to the cloud. " + "If your device is connected to the internet, you can try saving those reports from the Dashboard, using the Upload Unsavd Reports button").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(mContext, MainActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Reads the originator field set by saveAllDrafts, not the origin argument. A
                    // value of 0 only dismisses the dialog. Any other value starts MainActivity
                    // with CLEAR_TOP, which removes activities above an existing MainActivity, and
                    // NEW_TASK.
                    if (originator == 0) {
                        dialog.dismiss();
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            Log.e("SBN Ergo", "StatusCode check 1!");
            builder.setTitle("Report generated!").setMessage("All unsaved reports were successfully uploaded to the cloud.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(mContext, MainActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // In this branch OK only dismisses the dialog, whatever originator holds.
                    dialog.dismiss();
                }
            });
        }

        AlertDialog completedDialog = builder.create();
        completedDialog.show();
    }

    /**
     * num is stored as originator for the dialogs. Only draft slot 1 is validated before all
     * drafts are uploaded, and a failed check uploads nothing.
     */
    public void saveAllDrafts(final Context mContext, int num){

           int numDrafts = LocalData.getInt(mContext, "draftCount", 0);

           originator = num;
           // iterate through to draft number
           draftCandidatePosition = 0;

           final SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();

           int c = 0;
           draftCandidatePosition = 1;
           c++;

           Log.e("SBN Ergo", "saving to parse!");

           // 0 means the draft passed. Other values index EvaluationValidator.MISSING_TEXT: e.g. a
           // check of 2 shows MISSING_TEXT[2] after "Error in Draft #1", since c is 1.
           int check = EvaluationValidator.validateDraft(mContext, draftCandidatePosition);
           if (check == 0) {
               // Without a network nothing is sent and no draft is removed, so the drafts can be
               // uploaded later.
               if (Utils.isNetworkAvailable(mContext)) {
                   saveToParse(mContext, new RequestCallback() {

                        // Runs on the UI thread from onPostExecute, and only when no save in any
                        // draft failed.
                        public void success() {
                            // throw toast, we are done!
                            Log.v("SBN Ergonomics", "Saved report #" + draftCandidatePosition + "to cloud");

                            // remove cloudified draft from local device
                            int draftNum = LocalData.getInt(mContext, "draftCount", 0);
                            
                            for (int i = 0; i < draftNum; i++){
                                // get rid of this draft
                                EvaluationDraftUtils.purgeLocalEvalData(mContext, draftCandidatePosition + 1);
                                EvaluationDraftUtils.deleteDraft(mContext, draftCandidatePosition + 1);
                            }
                            
                            // Clears the draftNum local draft slots. draftNum is read from
                            // LocalData again at this point, not taken from the count the upload
                            // used.
                            EvaluationDraftUtils.purgeAllDrafts(mContext,draftNum);

                            Log.e("SBN Ergo", "Found "+draftNum+" drafts");
                            
                            // Status 1 selects the success dialog.
                            createBulkSaveDialog(mContext, 1, originator);
                        }

                        public void error() {
                            Log.e("SBN Ergo", "failed to send to parse!");

                            Log.e("SBN Ergo", "the network was found but failed to transmit!");

                            // A toast is shown first, then the failure dialog, whose OK behavior
                            // depends on originator.
                            Toaster.pop(mContext, "Could not save evaluation to the cloud due to an error with the network. \nPlease try again in another network.");

                            // nothing was purged, so every draft stays in its slot to be resent

                            createBulkSaveDialog(mContext, 0, originator);

                        }
                    });
               } else {
                   Log.e("SBN Ergo", "failure!");
                   Log.e("SBN Ergo", "triggered a save here as fallback because... ");
                   Log.e("SBN Ergo", "the app failed to send eval data to parse!");
                   Toaster.pop(mContext, "Couldn't connect to the cloud, \ntry again once the device is connected to the internet.");
                   Log.v("SBN Ergo", "the app already has the evaluation saved locally, so it can be resent!");
               }

               Log.e("SBN Ergo", "success!");
               Log.e("SBN Ergo", "StatusCode check 0!");
           } else {
               Toaster.pop(mContext, "Error in Draft #" + c + "\n" + EvaluationValidator.MISSING_TEXT[check]);
           }
    }

}
