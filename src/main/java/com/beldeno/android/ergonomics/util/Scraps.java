/*
 * Uploads every locally stored draft: each draft from 1 to the stored "draftCount" is loaded into
 * one shared evaluation, validated, and sent with saveToParse when a network is present. The
 * upload callbacks run after the loop has moved on, so they share the static counters with it, and
 * a successful upload deletes that draft's local data. Drafts that fail validation, find no
 * network or fail to upload stay stored and the user gets a toast.
 */
package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.util.Log;

import com.parse.ParseFile;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNException;

import org.json.JSONObject;

public class Scraps {
	/**
	 * Number of the draft the loop is on, from 1; reset at the start of each run.
	 */
	private static int draftCandidatePosition;
	/**
	 * Drafts deleted so far in this run, used by the success callback to find a draft's current
	 * slot.
	 */
	private static int draftsRemoved;
	private static RequestCallback callback = null;
	private static JSONObject pdfMeta;
	private static ParseFile pdfFile;
	private static SBNException mSBNException = new SBNException();
	public static void saveAllDrafts(final Context mContext, int totalDrafts) {
		// only run if > 0
		int numDrafts = LocalData.getInt(mContext, "draftCount", 0);
		draftCandidatePosition = 0;
		draftsRemoved = 0;
		// One evaluation object is reused; each draft's fields are loaded into it in turn.
		final SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();
		int draftsSeen = 0;
		for (int i = 1; i <= numDrafts; i++) {
			draftCandidatePosition = i;

			// toast drop
			draftsSeen++;
			// this will retrieve the data from the selected draft
	
			EvaluationDraftUtils
					.populateFieldsFromDraft(mContext, draftCandidatePosition, sbnEvaluation);
			Log.e("SBN Ergo", "Running toast drop for Draft #" + draftCandidatePosition);
			Log.e("SBN Ergo", "populated fields!");
			EvaluationUtils.populateFields(mContext, sbnEvaluation);
			Log.e("SBN Ergo", "copied fields to log!");
	
			Log.e("SBN Ergo", "saving to parse!");
			
			// Zero means the draft passed; any other value indexes the MISSING_TEXT message shown
			// below.
			int check = EvaluationValidator.validateDraft(mContext, draftCandidatePosition);
			if (check == 0) {
				if (Utils.isNetworkAvailable(mContext)) {
					// the callback comes after the loop has moved on, so it keeps this draft's number
					final int uploadedDraft = draftCandidatePosition;
					// time to send to parse
					sbnEvaluation.saveToParse(mContext, new RequestCallback() {
	
						@Override
						public void success() {
							Log.v("SBN Ergonomics", "Saved report #" + uploadedDraft
									+ "to cloud");
							// delete draft; the uploads end in order, and each draft removed
							// before this one moved it down a slot
							int slot = uploadedDraft - draftsRemoved++;
							EvaluationDraftUtils.purgeLocalEvalData(mContext, slot);
							EvaluationDraftUtils.deleteDraft(mContext, slot);
							// The count is read back only to log how many drafts remain.
							int draftNum = LocalData.getInt(mContext, "draftCount");
							Log.e("SBN Ergo", "Found " + draftNum + " drafts");
						}
	
						@Override
						public void error() {
							Log.e("SBN Ergo", "failed to send to parse!");
							Log.e("SBN Ergo", "the network was found but failed to transmit!");
							Toaster.pop(
									mContext,
									"Could not save evaluation to the cloud due to an error with the network. \n"
											+ "Please try again in another network.");
							// the failed draft stays in its slot to be sent later
							Scraps.createBulkSaveDialog(mContext, 0);
						}
					});
	
				} else {
					// Without a network nothing is sent or deleted, so the draft stays in place
					// for a later run.
					Log.e("SBN Ergo", "failure!");
					Log.e("SBN Ergo", "triggered a save here as fallback because... ");
					Log.e("SBN Ergo", "the app failed to send eval data to parse!");
	
					Toaster.pop(mContext, "Couldn't connect to the cloud, \n"
							+ "try again once the device is connected to the internet.");
					Log.v("SBN Ergo",
							"the app already has the evaluation saved locally, so it can be resent!");
				}
				Log.e("SBN Ergo", "success!");
				Log.e("SBN Ergo", "StatusCode check 0!");
	
			} else {
				Toaster.pop(mContext, "Error in Draft #" + draftsSeen + "\n"
						+ EvaluationValidator.MISSING_TEXT[check]);
			}
			// alert the user
			createBulkSaveDialog(mContext, 1);
		}
	}
	public static void createBulkSaveDialog(Context mContext, int totalDrafts) {
		
	}
}
