/*
 * Drives one ergonomic evaluation from a single hub screen. Each row starts a sub-activity with
 * startActivityForResult and its request code. onActivityResult reads the returned extras, writes
 * some into sbnEvaluation and LocalData, and redraws that row's counter label. The save button
 * populates the evaluation, writes a numbered backup draft, validates, checks the network and
 * calls saveToParse, then reports through createDialog: 0 for a cloud failure, 1 for a validation
 * failure, any other code for success. On success the backup draft numbered by the shared
 * LocalData "draftCount" is deleted, so saving must increment that count before deleting reads it.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.pager.evaluation.CommentsListActivity;
import com.beldeno.android.ergonomics.pager.evaluation.EvaluationActivity;
import com.beldeno.android.ergonomics.pager.evaluation.MeasurementsActivity;
import com.beldeno.android.ergonomics.pager.evaluation.PhotoLandingActivity;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.util.EvaluationDraftUtils;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.util.EvaluationValidator;
import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ErgoEvalActivity extends Activity implements OnClickListener {
	  private AlertDialog.Builder builder;
	  /**
	   * Set by the save handler just before createDialog(1) is called; that dialog shows it as its
	   * message, so it must be assigned first.
	   */
	  private String checkString;
	  /**
	   * Replaced by the list returned from the comments screen; its entries are joined into the
	   * LocalData "commentsSections" string.
	   */
	  private ArrayList<String> commentSectionList;
	  /**
	   * Stays null until the comments screen first returns; it is forwarded on the next launch
	   * only when it is non-null and non-empty.
	   */
	  String[] commentTextArray ;
	  /**
	   * Replaced together with commentSectionList; its size becomes the comment count shown on the
	   * comments row.
	   */
	  private ArrayList<String> commentTextList;
	/**
	 * Holds the activity itself so the anonymous listeners and dialog callbacks can pass it as a
	 * Context.
	 */
	private Context mContext;

	
	// the evaluation being filled in on this screen
	private SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();
	
	/**
	 * savebtn is kept so the hidden test button can trigger the full save path through
	 * performClick.
	 */
	private Button savebtn, testbtn;
	// request codes for the sub-activities started from this screen
	  private final int INITIAL_EVALUATION =0;
	  private final int PHOTOS = 1;
	  private final int MEASUREMENTS= 2;
	  private final int PREPARER_NAME = 3;
	  private final int PREPARER_SIGNATURE= 4;
	  private final int EVALUATION_QUESTIONS = 7;
	  /**
	   * onActivityResult tells results apart by these values, so each code must stay distinct.
	   */
	  private final int EVALUATION_COMMENTS = 8;

	  

	/**
	 * mContext and the two comment lists are set before any listener is registered, because every
	 * click handler reads them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mContext = this;
	commentSectionList = new ArrayList<String>();
	commentTextList  = new ArrayList<String>();
	setContentView(R.layout.ergo_eval_main);
	findViewById(R.id.photos).setOnClickListener(this);
	findViewById(R.id.measurements).setOnClickListener(this);
	findViewById(R.id.preparer_name).setOnClickListener(this);
	findViewById(R.id.preparer_name_signature).setOnClickListener(this);
	findViewById(R.id.evaluation_comments).setOnClickListener(this);

	// show the evaluation questions
	findViewById(R.id.evaluation_questions).setOnClickListener(this);

	// show the initial evaluation
	findViewById(R.id.initial_evaluation).setOnClickListener(this);
	savebtn=(Button)findViewById(R.id.save_btn);

	// toast test button for Demo
	testbtn=(Button)findViewById(R.id.save_later_btn);
	LinearLayout btnBox = (LinearLayout)findViewById(R.id.eval_actions_container);
	// With the test button GONE, a weight sum of 2 is given to the container, so its layout
	// divides space by that total among the children still shown.
	testbtn.setVisibility(View.GONE);
	btnBox.setWeightSum(2);

	findViewById(R.id.save_btn).setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		// The save sequence runs in a fixed order: populate the evaluation, dump it to the log,
		// write the backup draft, validate, then upload.
		Log.e("SBN Ergo", "Running toast drop");
		Log.e("SBN Ergo","populated fields!");

		// Reads back through all the fields on the form and saves them to an evaluation
		// structure for saving to parse
		EvaluationUtils.populateFields(mContext, sbnEvaluation);

		// logs the fields in logcat for debugging
		Log.e("SBN Ergo","copied fields to log!");
		EvaluationUtils.dataDumpToLog(mContext);
		Log.e("SBN Ergo", "saving to parse!");
		
		// 1. Create a backup draft of the current eval
		saveBackupDraftOfCurrent();
		Utils.sbnLog("ErgoEvalActivity", "Created current draft");
		
		// 2. Send the actual report to parse
		checkString = EvaluationValidator.validateAndProvideString(mContext);
		// The validator returns the literal "valid" (compared case-insensitively) on success; any
		// other string is a message for the user. The backup draft is already written at this
		// point, so an invalid or offline attempt still leaves a draft on file.
		if (!checkString.equalsIgnoreCase("valid")) {
			createDialog(1);
		} else {
			// Without a network, no upload is tried and the status 0 dialog points the user to the
			// Dashboard, where the draft written above can be sent later.
			if (!Utils.isNetworkAvailable(mContext)) {
				Log.e("SBN Ergo", "failure!");
				Log.e("SBN Ergo", "triggered a save here as fallback because... ");
				Log.e("SBN Ergo", "the app failed to send eval data to parse!");
				Utils.sbnLog("SBN Ergo", "the app saved the evaluation locally before this attempt, so it can be resent!");

					// Create the alert dialog
					createDialog(0);
			} else if(checkString.equalsIgnoreCase("valid")) {
				getApplicationContext();
				// The upload completes through the callback: success shows a toast and the status
				// 2 dialog, which deletes the backup draft; error shows the status 0 dialog and
				// keeps the draft.
				sbnEvaluation.saveToParse(ErgoEvalActivity.this,
				new RequestCallback() {
					public void success() {
					Toaster.pop(mContext,"Saved evaluation to cloud!");
					createDialog(2);
					}
					public void error() {
					Log.e("SBN Ergo", "failed to send to parse!");
					createDialog(0);
					}
				});
			}

			Log.e("SBN Ergo", "success!");
		}
	}
	});
	findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
	  public void onClick(View v) {
		  
			/* Cancel Evaluation Dialog */
		Builder cancelbuilder = new AlertDialog.Builder(mContext);
		// Not cancelable, so only the two buttons can close the dialog.
		cancelbuilder.setCancelable(false);
		Log.e("SBN Ergo","StatusCode check 0 - network connection failure!");
		cancelbuilder.setTitle("Cancel Evaluation?")
		.setMessage("Please note that canceling the evaluation cannot be undone.")
		.setPositiveButton("Cancel Evaluation", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		
				// Local evaluation data is purged before finish(), so a cancelled evaluation does
				// not carry into the next one.
				EvaluationUtils.purgeLocalEvalData(mContext);
				finish();
			}
		})
		.setNegativeButton("Go Back to Evaluation", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
		});

		Dialog alert = cancelbuilder.create();
		alert.show();
	  }
	});

	// this is here for demo purposes.
	findViewById(R.id.save_later_btn).setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Runs only if the button is shown again, since onCreate sets it to GONE.
		Log.e("SBN Ergo", "Running toast drop");
		Utils.sbnLog("AttemptingSaveToParse!");
		
		// Test values are filled into sbnEvaluation first, then written to a draft file, and then
		// savebtn.performClick() runs the whole save sequence synchronously on this thread.
		EvaluationUtils.populateWithTestFields(mContext,sbnEvaluation);
		
		
		Utils.sbnLog("AttemptingSaveToFile!");
		// SAVE TO FILE
		EvaluationDraftUtils.saveDraftEvalsToFile(mContext, "");
		// SEND TO PARSE
		// click the save button
		savebtn.performClick();
			  
		}
	});
	 

	
	  // Each row starts at a count of zero; the totals come from CONSTANTS, except photos, whose
	  // total of 2 matches the "of 2" label built in onActivityResult.
	  TextView tv =(TextView) findViewById(R.id.initial_evaluation_label);
	  tv.setText(" 0 of " + CONSTANTS.INITIAL_COUNT + " ");
	  makeGreen(tv);
	  
	  tv =(TextView) findViewById(R.id.photos_label);
	  tv.setText(" 0 of " + 2 + " ");
	  makeGreen(tv);
	  
	  tv =(TextView) findViewById(R.id.measurements_label);
	  tv.setText(" 0 of " + CONSTANTS.MEASUREMENTS_COUNT + " ");
	  makeGreen(tv);
	  
	  tv =(TextView) findViewById(R.id.evaluation_questions_label);
	  tv.setText(" 0 of " + CONSTANTS.EVALUATIONS_COUNT + " ");
	  makeGreen(tv);
	  
	  tv =(TextView) findViewById(R.id.evaluation_comments_label);
	  tv.setText(" 0 ");
	  makeGreen(tv);
	  
	  }
	
	  /* Cancel Evaluation Dialog */
		public void onBackPressed() {
			// super.onBackPressed() is never called, so Back only opens this confirmation dialog,
			// and leaving the screen needs "Cancel Evaluation", which purges local data the same
			// way the cancel button does.
			Builder cancelbuilder = new AlertDialog.Builder(mContext);
			cancelbuilder.setCancelable(false);
			Log.e("SBN Ergo","StatusCode check 0 - network connection failure!");
			cancelbuilder.setTitle("Cancel Evaluation?")
			.setMessage("Please note that canceling the evaluation cannot be undone.")
			.setPositiveButton("Cancel Evaluation", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
			
					EvaluationUtils.purgeLocalEvalData(mContext);
					finish();
				}
			})
			.setNegativeButton("Go Back to Evaluation", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
			});

			Dialog alert = cancelbuilder.create();
			alert.show();
		  }
		
		
	/**
	 * Rows are told apart by view id. Every row except photos and the preparer name passes
	 * sbnEvaluation as the "sbnEvaluation" extra, and each launch uses the request code that
	 * onActivityResult matches on.
	 */
	public void onClick(View v) {
	  if (v.getId() == R.id.photos) {
	
		// The photo screen opens only when a camera is available; otherwise a toast explains why
		// nothing opens.
		if (Utils.isCameraAvailable(mContext)) {

			Intent i = new Intent(this,
			PhotoLandingActivity.class);
			startActivityForResult(i, PHOTOS);

		} else {

			Toaster.pop(mContext,"There is no camera available on this device. Please use a supported device instead.");

		}

	  } else if (v.getId() == R.id.measurements) {

		Intent i = new Intent(this,
		MeasurementsActivity.class);
		i.putExtra("sbnEvaluation", sbnEvaluation);
		startActivityForResult(i, MEASUREMENTS);

	  } else if (v.getId() == R.id.preparer_name) {

		// The preparer-name selector is started without the evaluation extra.
		Intent i = new Intent(this, DescriptionSelector.class);
		startActivityForResult(i, PREPARER_NAME);

	  } else if (v.getId() == R.id.evaluation_questions) {

		Intent i = new Intent(this,
		EvaluationActivity.class);
		i.putExtra("sbnEvaluation", sbnEvaluation);

		startActivityForResult(i, EVALUATION_QUESTIONS);

	  } else if (v.getId() == R.id.initial_evaluation) {

		Intent i = new Intent(this,
		ErgoEvalInitialActivity.class);
		i.putExtra("sbnEvaluation", sbnEvaluation);

		startActivityForResult(i, INITIAL_EVALUATION);

	  } else if (v.getId() == R.id.evaluation_comments) {


		Intent i = new Intent(this,
		CommentsListActivity.class);
		i.putExtra("sbnEvaluation", sbnEvaluation);
		// The array from the last comments result is handed back so the comments screen gets it as
		// an extra.
		if (commentTextArray!= null && commentTextArray.length>0) {
			i.putExtra("commentTextArray", commentTextArray);
		}
		startActivityForResult(i, EVALUATION_COMMENTS);

	  }
	
	}
	
	/**
	 * The text color is set after setTextAppearance so it overrides whatever color the style
	 * carries; the background is set between them.
	 */
	private void makeGreen(TextView tv){
		tv.setTextAppearance(mContext, R.style.blueBoldText);
		tv.setBackgroundResource(R.drawable.rounded_corners);
		tv.setTextColor(getResources().getColor(R.color.sbn_white));
	}
	
	//onactivityresult gets called when returning
	//from one of these activities
	@Override
	protected void onActivityResult(int requestCode,
	int resultCode, Intent data) {
	// Both paths go to LocalData but only path1 is set on sbnEvaluation. The count starts at 2 and
	// drops by one for each null or empty path, so path1 set and path2 empty gives "1 of 2".
	if (requestCode == PHOTOS&& resultCode == Activity.RESULT_OK) {
		Bundle b = data.getExtras();
		

		// paths of the taken photos
		String path1 =b.getString("photo1path");
		String path2 =b.getString("photo2path");

		sbnEvaluation.setPhotoFilePath(path1);
		LocalData.setString(mContext, "photo1path", path1);
		LocalData.setString(mContext, "photo2path", path2);
		TextView tv = (TextView) findViewById(R.id.photos_label);
		int num =2;
		if (path1 == null || path1.isEmpty()){
			num--;
		}
		if (path2 == null || path2.isEmpty()) {
			num--;
		}
		String desc  = num+" of 2";
		if (desc.length()>=10){
			desc = desc.substring(0,8)+"...";
		}
		tv.setText(desc);
		makeGreen(tv);
		Utils.sbnLog("SBN Ergo", "2 photos stored!");
		
	}
	else if(requestCode  == MEASUREMENTS && resultCode == Activity.RESULT_OK){
		// An empty measurements array leaves both the label and the evaluation unchanged.
		TextView tv = (TextView) findViewById(R.id.measurements_label);
		Bundle b = data.getExtras();

		// reads in the measurements from the data bundle
		String[] measurements =b.getStringArray("measurements");

		if (measurements.length == 0){

		} else {
			// The numerator counts filled LocalData entries under the "measurement-" prefix, while
			// the denominator is the length of the returned array; for example, 3 filled out of 10
			// returned shows "3 of 10".
			int totcount = EvaluationValidator.getNumQsFilled(mContext, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);
			tv.setText(totcount +" of " + measurements.length);

			sbnEvaluation.setMeasurements(measurements);
			makeGreen(tv);
		}

	}
	else if(requestCode  == EVALUATION_QUESTIONS){
	// Unlike measurements, this branch checks the result code inside the request-code match. A
	// non-OK result leaves the label unchanged.
	if (resultCode == Activity.RESULT_OK){
		
		TextView tv =(TextView)findViewById(R.id.evaluation_questions_label);
	
		Bundle b = data.getExtras();

		// reads in the evaluations from the data bundle
		String[] evaluations =b.getStringArray("evaluations");

		if (evaluations.length == 0){

		} else {
			// lastcount is only logged; the label uses the total filled count over the returned
			// array length.
			int lastcount = EvaluationValidator.getLastQsFilled(mContext, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);
			Utils.sbnLog("SBN ERGO", "Got # of filled answers "+lastcount);

			int totcount = EvaluationValidator.getNumQsFilled(mContext, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);
			int maxItems = evaluations.length;
			
			tv.setText(totcount + " of " + evaluations.length);

			makeGreen(tv);
		}
	} 
	}
	else if(requestCode  == INITIAL_EVALUATION ){
		// The row shows "OK" only when the filled count of "initial-" entries reaches
		// CONSTANTS.INITIAL_COUNT; any lower count shows "Incomplete".
		if (resultCode == Activity.RESULT_OK){
		TextView tv =(TextView)findViewById(R.id.initial_evaluation_label);
		Bundle b = data.getExtras();

		int totcount = EvaluationValidator.getInitNumQsFilled(mContext, "initial-", CONSTANTS.INITIAL_COUNT);
		if (totcount < CONSTANTS.INITIAL_COUNT){
			tv.setText("Incomplete");
		} else {
			tv.setText("OK");
		}
		    EvaluationUtils.dataDumpToLog(mContext);
		
			makeGreen(tv);
		} 
	} else if (requestCode == EVALUATION_COMMENTS ){

		// The returned array is stored on sbnEvaluation and then read back through its getter into
		// commentTextArray, which the next comments launch forwards.
		if (resultCode == Activity.RESULT_OK){
			TextView tv =(TextView)findViewById(R.id.evaluation_comments_label);

			Bundle b = data.getExtras();

			// reads in the comments from the data bundle
			String commentText = b.getString("commentText");
			String[] commentTextArrayextra =b.getStringArray("commentTextArray");
			sbnEvaluation.setEvalComments(commentTextArrayextra);
			Utils.sbnLog("SBN Ergo", "succeeded in receiving comments extras! "+"\n" +commentText);

			String[] evalComments = sbnEvaluation.getEvalComments();
			commentTextArray = evalComments;
			
			int commentsCount = 0;
			
			// Both list extras must be present; if either is missing, the lists and LocalData stay
			// as they were and the label shows 0.
			if (data.hasExtra("commentSectionList") && data.hasExtra("commentTextList")){
			commentTextList = data.getStringArrayListExtra("commentTextList");
			 commentSectionList =data.getStringArrayListExtra("commentSectionList");

			 String comments ="";
			 String sections ="";

			// Each entry is followed by "|", so ["a","b"] becomes "a|b|" and an empty list becomes
			// an empty string.
			for (String s : commentSectionList) {
				sections += s+ "|";
			}
			for (String t : commentTextList) {
				comments  += t+"|";
			}

				LocalData.setString(this.mContext, "commentsText", comments);
				LocalData.setString(this.mContext, "commentsSections", sections);
			Utils.sbnLog("SBN Ergo", "Added comments to backend! "+"\n" +comments);
			Utils.sbnLog("SBN Ergo", "Added comments to backend! "+"\n" +sections);
			// The count shown is the number of comment texts, not the number of sections.
			commentsCount = commentTextList.size();
			}

			tv.setText(" "+commentsCount +" ");

			makeGreen(tv);

		}

	}
	
		
	}


	/**
	 * statusCode selects the dialog: 0 is an upload failure, 1 is a validation failure showing
	 * checkString, and any other value is treated as success. The dialog cannot be cancelled, so
	 * the user must pick a button.
	 */
	public void createDialog(int statusCode) {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		if (statusCode == 0) {
			Log.e("SBN Ergo", "StatusCode check 0 - network connection failure!");
			builder.setTitle("Could not save report to cloud!").setMessage("The report could not be saved to the cloud. If your device is connected to the internet, you can try saving those reports from the Dashboard, using the Upload Evaluation button")
			.setPositiveButton("Go to Dashboard", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(mContext, MainActivity.class);
				// CLEAR_TOP with NEW_TASK brings MainActivity forward, and if it is already in the
				// task, the activities above it are cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			});
		} else if (statusCode == 1 ){
			Log.e("SBN Ergo", "StatusCode check 1 - validation failure!");
			builder.setTitle("Missing information").setMessage(checkString)

			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
			});	
		} else {
			Log.e("SBN Ergo","StatusCode check 2!");

			// This runs when the success dialog is built, not when a button is pressed. It deletes
			// draft number draftCount, the one saveBackupDraftOfCurrent just wrote; for example, a
			// count of 3 before saving makes that draft number 4, and number 4 is deleted here.
			// This holds only if no other draft was written between the save and this callback.
			deleteBackupDraftOfCurrent();
			Utils.sbnLog("ErgoEvalActivity", "Deleting current draft");
			
			// Offer to e-mail the generated report
			builder.setTitle("Report generated!").setPositiveButton("Email report", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					Intent emailIntent = new Intent();
					emailIntent = new Intent(Intent.ACTION_SEND);
					
					emailIntent.setType("text/plain");

					String pdfPath = "";
					StringBuffer body = new StringBuffer();

					// The subject is built from the stored operator name and completion date, in
					// the form "Evaluation Report - <name> - <date>".
					String opname = LocalData.getString(mContext, "operatorName");
					String opdate = LocalData.getString(mContext, "completionDate");
					String title = "Evaluation Report - " + opname + " - " + opdate;
					
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
					
					body.append("\n");

					pdfPath = LocalData.getString(mContext, "reportPDFPath");
					String backupPath = LocalData.getString(mContext, "currentevaldraftsfile", "unknown");
					Utils.sbnLog("Retrieved backup path: " + backupPath);
					File file = new File(pdfPath);
					Uri uri = Uri.parse("file://" + file);

					file = new File(backupPath);
					Uri.parse("file://" + file);
					
					emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
					// A SEND carries the attachment; the mailto: selector keeps the choice to mail
					// apps and, unlike setData, leaves the type.
					emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
					emailIntent.putExtra(Intent.EXTRA_STREAM,uri);
					emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Utils.sbnLog("Attaching file: " + uri.toString());
					mContext.startActivity(emailIntent);
					// The evaluation screen closes once the mail chooser has been launched.
					finish();
					
				}
			});

			// Unlike the email button, this one does not call finish(); the screen leaves the back
			// stack only when CLEAR_TOP removes it.
			builder.setNegativeButton("Go to Dashboard", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			});
		}
		// Create the AlertDialog
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}
	// This is called when the save button is clicked.
		// this function writes the current form data to a new local draft.
		public void saveBackupDraftOfCurrent() {
			// number of drafts on file; the next number is the key id for the current draft
			int currentDraftNumber = LocalData.getInt(mContext, "draftCount", 0);
			
			// write serialization
			EvaluationDraftUtils.writeFieldsToDraft(mContext, (currentDraftNumber+1), sbnEvaluation);
			
			// store the new number of drafts that have been written
			LocalData.setInt(mContext, "draftCount", (currentDraftNumber + 1));
		}
		
		// This is called once the report has been saved to the cloud.
		// this function deletes the local backup draft.
		public void deleteBackupDraftOfCurrent() {
			// The backup written by saveBackupDraftOfCurrent is the last draft, number draftCount;
			// deleteDraft lowers the count by one.
			EvaluationDraftUtils.deleteDraft(mContext, LocalData.getInt(mContext, "draftCount", 0));
		}
}
