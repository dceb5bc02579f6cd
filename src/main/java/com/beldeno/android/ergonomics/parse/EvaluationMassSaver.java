/*
 * Uploads each locally saved evaluation draft to Parse as an ErgonomicEvaluation object on an
 * AsyncTask, while a ProgressDialog shows status for each draft. For each draft number from 1 to
 * the stored draftCount, it loads the draft into a single reused SBNErgoEvaluation and builds JSON
 * sections for the questions, recommendations and comments. It then uploads two photos as
 * ParseFiles, generates and uploads a PDF report, and saves the object. Static fields carry state
 * between the background loop, the PDF callback and the progress reports. The two-argument
 * saveToParse stores the RequestCallback that onPostExecute answers with success or error.
 */
package com.beldeno.android.ergonomics.parse;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.reports.ErgoEvaluationPDF;
import com.beldeno.android.ergonomics.util.EvaluationDraftUtils;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.util.RecommendationUtils;
import com.beldeno.android.ergonomics.util.Toaster;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationMassSaver {

	/**
	 * Set only by the two-argument saveToParse and never cleared, so a later one-argument call
	 * reports to the last callback stored; while it is null, nobody is told the outcome.
	 */
	static RequestCallback callback = null;
	/**
	 * pdfFile and pdfMeta are written inside the createPDF callback and read afterwards by the
	 * loop to decide whether the object gets a pdf field.
	 */
	static ParseFile pdfFile;
	static JSONObject pdfMeta;
	static String draftCountString;
	/**
	 * Current 1-based draft number, also used in the dialog title when report builds a new dialog.
	 */
	static int draftCandidatePosition;
	static String progressTitle;
	static SBNException mSBNException = new SBNException();
	


	public static void saveToParse(final Context context) {

		LocalData.getString(context, "reportPDFPath", "");

		AsyncTask<Void, String, Void> createAndSubmitEvaluations = new AsyncTask<Void, String, Void>() {
			
			private ProgressDialog mDialog = new ProgressDialog(context);
			int mCurrent = 0;
			int mCount = 0;
			// Set by a failed photo upload or a failed object save; a failed PDF upload is only
			// logged and leaves it unchanged.
			boolean mFailed = false;

			@Override
			protected void onPreExecute() {
				mDialog.setTitle("Saving Evaluation to Cloud");
				mDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				// Drafts are numbered 1 to draftCount; with the default 0 the loop never runs,
				// nothing is uploaded and onPostExecute reports success.
				int draftCount = LocalData.getInt(context, "draftCount", 0);
				draftCountString = String.valueOf(draftCount);
				draftCandidatePosition = 0;

				SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();
				
				String customTitlePre = "Draft #" ;
				// With draftCount 3, the second pass builds "Draft #2 of 3" plus a newline, and
				// progress text is appended to it, e.g. "Draft #2 of 3\nSaving picture # 1".
				String customTitlePost = " of " + draftCount + "\n";
				int c = 0;
				for (int i = 1; i <= draftCount; i++) {
					draftCandidatePosition = i;
					c += 1;
					String customProgressTitle = customTitlePre + draftCandidatePosition + customTitlePost;
					progressTitle = customProgressTitle;
					 // The same SBNErgoEvaluation instance is passed for every draft.
					 EvaluationDraftUtils.populateFieldsFromDraft(context, draftCandidatePosition, sbnEvaluation);
					Log.e("SBN Ergonomics", "Running submission attempt for Draft #" + draftCandidatePosition);
					Log.e("SBN Ergonomics", "populated fields!");

					EvaluationUtils.populateFields(context, sbnEvaluation);
					Log.e("SBN Ergonomics", "copied fields to log!");

					// put it all together and save it to parse.com
					Log.e("SBN Ergonomics", "saving to parse!");

					final ParseObject parseObject = new ParseObject("ErgonomicEvaluation");


					parseObject.put("completionDate", new Date());

					final String operatorName = LocalData.getString(context, "operatorName", "Evaluator");
					parseObject.put("operator", operatorName);
					final String[] initQuestions = context.getResources().getStringArray(R.array.initial_evaluation_questions);

					final String[] measureQuestions = context.getResources().getStringArray(R.array.measurement_questions);

					final String[] evalQuestions = context.getResources().getStringArray(R.array.evaluation_questions);

					final String commentsText = LocalData.getString(context, "commentsText", "");
					final String commentsSections = LocalData.getString(context, "commentsSections", "");
					JSONObject evaluationJS = null;
					JSONObject initialJS = null;
					JSONObject measureJS = null;
					JSONObject deskJS = null;
					JSONObject keyboardJS = null;
					JSONObject monitorJS = null;
					JSONObject seatJS = null;
					JSONObject commentsJS = null;

					// A JSONException from any builder is only logged, and it leaves that section
					// and every section after it null.
					try {
						initialJS = EvaluationUtils.initEvalJS(context, initQuestions, "initial-", CONSTANTS.INITIAL_COUNT);
						measureJS = EvaluationUtils.initEvalJS(context, measureQuestions, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);
						evaluationJS = EvaluationUtils.initEvalJS(context, evalQuestions, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);

						deskJS = RecommendationUtils.generateSeatRecs(context, "Desk");
						keyboardJS = RecommendationUtils.generateSeatRecs(context, "Keyboard & Mouse");
						monitorJS = RecommendationUtils.generateSeatRecs(context, "Monitor");
						seatJS = RecommendationUtils.generateSeatRecs(context, "Seat");
						commentsJS = EvaluationUtils.initCommentsJS(context, commentsText, commentsSections);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						initialJS.toString(3);
						measureJS.toString(3);
						evaluationJS.toString(3);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					parseObject.put("initialEvaluation", initialJS);
					parseObject.put("evaluationQuestions",evaluationJS);
					parseObject.put("measurements", measureJS);
					parseObject.put("recommendationsDesk", deskJS);
					parseObject.put("recommendationsKeyboardMouse", keyboardJS);
					parseObject.put("recommendationsMonitor", monitorJS);
					parseObject.put("recommendationsSeat", seatJS);

					parseObject.put("comments", commentsJS);

					parseObject.put("evaluator", ParseUser.getCurrentUser());
					
					// Overwrites the completionDate put at the start of the draft with a timestamp
					// taken after the sections are built.
					final Date completionDate = new Date();
					parseObject.put("completionDate", completionDate);
					
					File myFile1 = new File(LocalData.getString(context, "photo1path"));
					// The buffer is sized from the file length; a missing file has length 0 and
					// gives an empty array, and read errors are only logged.
					byte[] myByteArray1 = new byte[(int) myFile1.length()];
					try {
						FileInputStream fis = new FileInputStream(myFile1);
						fis.read(myByteArray1);
					} catch (Exception e) {

						e.printStackTrace();
					}

					// Removing the slashes flattens the stored path into a file name, so
					// "/sdcard/a.jpg" becomes "sdcarda.jpg".
					final String fileName1 = LocalData.getString(context, "photo1path").replace("/", "");
					final ParseFile photo1file = new ParseFile(fileName1, myByteArray1);
					publishProgress(progressTitle + "Saving picture # 1");
					try {
						// The save blocks, which this background thread allows; a failure marks the
						// upload failed and the loop goes on to the next draft.
						photo1file.save();
					} catch (ParseException e) {
						e.printStackTrace();
						mFailed = true;
						continue;
					}

					String url1 = photo1file.getUrl();
					LocalData.getString(context, "photo1path");
					// Builds a Parse file pointer with url, __type "File" and name by hand; the
					// name is the URL's last path segment, so a URL ending in "files/abc.jpg"
					// gives "abc.jpg", and a null URL or one without a slash gives "Photo".
					JSONObject imageMeta1 = new JSONObject();
					try {
						imageMeta1.put("url", url1);
						imageMeta1.put("__type", "File");
						String fileName;
						if (url1 != null && url1.contains("/")) {
							fileName = url1.substring(url1.lastIndexOf("/") + 1);
						} else {
							fileName = "Photo";
						}
						imageMeta1.put("name", fileName);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The first photo goes in sideView and the second in backView.
					parseObject.put("sideView", imageMeta1);

					// File Two___________________________
					File myFile2 = new File(LocalData.getString(context, "photo2path"));
					byte[] myByteArray2 = new byte[(int) myFile2.length()];
					try {
						FileInputStream fis = new FileInputStream(myFile2);
						fis.read(myByteArray2);
					} catch (Exception e) {
						e.printStackTrace();
					}

					final String fileName2 = LocalData.getString(context, "photo2path").replace("/", "");
					final ParseFile photo2file = new ParseFile(fileName2, myByteArray2);

					publishProgress(progressTitle + "Saving picture # 2");
					try {
						photo2file.save();
					} catch (ParseException e) {
						// As with the first photo, a failed save marks the run failed and skips
						// this draft's PDF and object save.
						e.printStackTrace();
						mFailed = true;
						continue;
					}

					String url2 = photo2file.getUrl();

					JSONObject imageMeta2 = new JSONObject();
					try {
						imageMeta2.put("url", url2);
						imageMeta2.put("__type", "File");
						String fileName;
						if (url2 != null && url2.contains("/")) {
							fileName = url2.substring(url2.lastIndexOf("/") + 1);
						} else {
							fileName = "Photo";
						}
						imageMeta2.put("name", fileName);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					parseObject.put("backView", imageMeta2);

					// The callback receives the generated PDF's path as a String.
					ErgoEvaluationPDF pdfFactory = new ErgoEvaluationPDF(context, mSBNException);
					pdfFactory.createPDF(new Callback() {

						@Override
						public void result(Object obj) {

							File localPdfFile = new File((String) obj);
							// A missing or unreadable generated file makes the callback report
							// error at once; the steps below still run.
							if (localPdfFile.exists() && localPdfFile.canRead()){
								Uri.parse("file://" + localPdfFile);
							} else if (callback != null) {
								callback.error();
							}
							
							final String pathLD = LocalData.getString(context, "reportPDFPath", "");
							final File myFile3;
							// A non-empty reportPDFPath stored in LocalData is used instead of the
							// path passed to the callback.
							if (!pathLD.isEmpty() && !pathLD.equalsIgnoreCase(""))  {
								myFile3 = new File(pathLD);
								Log.v("SBN Ergonomics", "Acquired PDF localdata path: " + pathLD);
							} else {
								myFile3 = localPdfFile;
								Log.v("SBN Ergonomics", "Failed to acquire PDF localdata path");

							}
							final byte[] myByteArray3 = new byte[(int) myFile3.length()];
							Log.v("SBN Ergonomics", "Created byte array for size: " + myFile3.length());

							try {
								Log.v("SBN Ergonomics", "Attempting PDF inputstream-read: " + pathLD);
								final FileInputStream fis = new FileInputStream(myFile3);
								fis.read(myByteArray3);
								Log.v("SBN Ergonomics", "Done with PDF inputstream-read: " + pathLD);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// pdf file
							pdfFile = new ParseFile("file.pdf", myByteArray3);
							Log.v("SBN Ergonomics", "Created new ParseFile with size: " + myByteArray3.length);

							publishProgress(progressTitle + "Saving pdf copy");
							try {
								Log.v("SBN Ergonomics", "Attempting PDF save");
								// A failed PDF save is only logged; mFailed is unchanged and the
								// draft's object is still saved.
								pdfFile.save();
								Log.v("SBN Ergonomics", "Succeeded PDF save");
							} catch (final ParseException e) {
								Log.v("SBN Ergonomics", "Failed PDF save");
								e.printStackTrace();
							}

							String pdfUrl = pdfFile.getUrl();
							Log.v("SBN Ergonomics", "Got new URL from Parse: " + pdfFile.getUrl());

							JSONObject pdfFileObject = new JSONObject();

							try {
								Log.v("SBN Ergonomics", "Started PDF meta gen");
								pdfFileObject.put("url", pdfUrl);
								pdfFileObject.put("__type", "File");
								String fileName;
								// Unlike the photos, the pdf name is the whole URL rather than its
								// last segment.
								fileName = pdfUrl;
								pdfFileObject.put("name", fileName);
								pdfMeta = pdfFileObject;

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});
					// The pdf field is set only when pdfMeta holds a non-null name; the callback
					// assigns pdfMeta only after its three puts succeed.
					if (!pdfMeta.isNull("name")) {
						parseObject.put("pdf", pdfFile);
						Log.v("SBN Ergonomics", "Put ParseFile in ParseObject");

					}
					publishProgress(progressTitle +"Saving final report");
					try {
						parseObject.save();
					} catch (ParseException e) {
						// The exception's message replaces the dialog text, so the dialog shows
						// why this draft's save failed.
						publishProgress(e.getMessage());
						mFailed = true;
						e.printStackTrace();
					}
					
				}
				
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mDialog.dismiss();

				// Success is reported only when every draft was uploaded; otherwise error.
				if (callback != null && mFailed) {
					callback.error();
				} else if (callback != null) {
					callback.success();
					Toaster.pop(context, "All unsaved evaluations were successfully uploaded to the cloud.", 2500);
				}
			}

			// Only the first value is shown; every publishProgress call here passes exactly one
			// string.
			@Override
			protected void onProgressUpdate(String... values) {

				report(values[0]);
			}

			// Sets the dialog message and shows the dialog again; the bar is set to mCurrent out
			// of 100 only when mCount is above 0.
			private void report(String message) {
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mDialog.setCancelable(false);
					mDialog.setTitle("Saving Evaluation " + draftCandidatePosition + " to Cloud");
				}
				mDialog.setMessage(message);
				if (mCount > 0) {
					mDialog.setMax(100);
					mDialog.setProgress(mCurrent);
				}
				mDialog.show();
			}

			private void report(String message, String title, String draftCount) {
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mDialog.setCancelable(false);
					mDialog.setTitle("Saving Evaluation " + draftCandidatePosition + " of " + draftCount +  " to Cloud");
				}
				mDialog.setMessage(message);
				if (mCount > 0) {
					mDialog.setMax(100);
					mDialog.setProgress(mCurrent);
				}
				mDialog.show();
			}


		};

		createAndSubmitEvaluations.execute();
	}

	public static void saveToParse(final Context context, RequestCallback reqCallback) {

		callback = reqCallback;

		saveToParse(context);

	}

}
