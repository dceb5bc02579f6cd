/*
 * Moves data between the cloud backend and the device, in two directions started by separate
 * calls. Each direction first asks ParseNetwork whether the network is usable; on false it only
 * shows a toast, on true it starts an AsyncTask whose progress messages drive a progress dialog.
 * downloadAll runs the location and recommendation loaders in the background and then records a
 * timestamp. uploadAll reads the lists stored by OfflineDataManager, saves each entry remotely,
 * and deletes from disk those that got a remote ID.
 */
package com.beldeno.android.ergonomics.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldeno.android.ergonomics.callbacks.ConfirmCallback;
import com.beldeno.android.ergonomics.manager.RecommendationManager;
import com.beldeno.android.ergonomics.model.ParseLocationForegroundLoader;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNExceptionAction;
import com.beldeno.android.ergonomics.util.ParseNetwork;
import com.beldeno.android.ergonomics.util.Toaster;

import java.util.ArrayList;

public class OfflineDataSyncer {

	private Context mContext;
	
	public OfflineDataSyncer(Context c) {
		this.mContext = c;
	}

	public void downloadAll() {
		
		ParseNetwork pNetwork = new ParseNetwork();
		pNetwork.isAvailable(mContext,new ConfirmCallback<Boolean>() {

			@Override
			public void isConfirmed(Boolean networkIsOK) {

				if (networkIsOK) {
					
					// doInBackground runs on a worker thread; onProgressUpdate and onPostExecute
					// run on the UI thread, so the dialog is only touched there.
					AsyncTask<Void,String,String> task = new AsyncTask<Void,String,String>(){
					
					private ProgressDialog mDialog;
		
					private int mTotal = 100;
					private int mCurrent = 0;
					private String title = "Syncing from Cloud";
					
					@Override
					protected String doInBackground(Void... params) {
						
						publishProgress("Initializing");
						// Fills the local location table, then the recommendation table that the
						// recommendation selector reads.
						new ParseLocationForegroundLoader(mContext).doInForeground();
						new RecommendationManager(mContext).getRemoteInForeground();
						
						publishProgress("Downloading Locations");
						
						mCurrent = mTotal/2;
						
						// TODO get all of our (for the current OrgHierarchy) checklists from Parse.
						
						publishProgress("Downloading Checklists");
						
						
						return null;
					}//doInBackground
						
					@Override
					protected void onProgressUpdate(String...progress) {
						report(progress[0]);
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						
						// mDialog is not null here because the first publishProgress call at the
						// start of doInBackground is delivered to report, which creates the
						// dialog, before onPostExecute runs.
						mDialog.dismiss();
						
						// save the current timestamp for next time.
						LocalData.setLong(mContext, "12", System.currentTimeMillis());
					}
					
					private void report(String progressString){
						if (mDialog==null) {
							mDialog = new ProgressDialog(mContext);
							mDialog.setCancelable(false);
							mDialog.setTitle(title);
						}
				
						mDialog.setMessage(progressString);
						mDialog.show();
					}
				
					
				};//AsyncTask
				
			
				task.execute();

				

			} // if network is OK
			else 
			{
				Toaster.pop(mContext,"In order to upload Exceptions you need to be on the wireless network.");
			}
			
			}
			});
		
	}

	public void uploadAll() {
		
		ParseNetwork pNetwork = new ParseNetwork();
		pNetwork.isAvailable(mContext,new ConfirmCallback<Boolean>() {
			
			@Override
			public void isConfirmed(Boolean networkIsOK) {
				// make sure we are online
				if (networkIsOK) 
				{
					// get a list of all exceptions
					final OfflineDataManager offlineDataManager = new OfflineDataManager(mContext);
					// Both lists are read here, before the task starts, so entries added while the
					// upload runs wait for the next upload.
					final ArrayList<SBNException> sbnExceptions = offlineDataManager.getExceptions();
					final ArrayList<SBNExceptionAction> sbnExceptionActions = offlineDataManager.getExceptionActions();
					
					// upload to parse
					AsyncTask<Integer,String,String> task = new AsyncTask<Integer,String,String>(){
					
					private ProgressDialog mDialog;
		
					private int mTotal = 0;
					private int mCurrent = 0;
					private String title = "Syncing with Cloud";
					
					@Override
					protected String doInBackground(Integer... params) {
						
						// mTotal comes from the value passed to execute, which is fixed at 10, not
						// the item count; with 3 exceptions and 2 actions the bar ends at 5 of 10.
						mTotal = params[0];
						
						publishProgress("Initializing");
						
					
						for (final SBNException sbn : sbnExceptions) 
						{
							// write to parse
							final String parseID = sbn.saveToParseForeground(mContext);
							mCurrent += 1;
							
							publishProgress("Syncing exceptions" + " " + "(" + parseID +")");
							
							// if Parse ID, remove from local disk
							if (parseID != null) {
								// Each removal rereads and rewrites the whole exceptions file and
								// matches by createdAt time.
								offlineDataManager.removeException(sbn);
							}
							
						}
						
						for (final SBNExceptionAction sbn : sbnExceptionActions) 
						{
							// write to parse
							final String parseID = sbn.saveToParseForeground(mContext);
							mCurrent += 1;
							
							publishProgress("Syncing exception actions" + " " + "(" + parseID +")");
							
							// if Parse ID, remove from local disk
							if (parseID != null) {
								offlineDataManager.removeExceptionAction(sbn);
							}
							
						}
						
						return null;
						
					}//doInBackground
						
					@Override
					protected void onProgressUpdate(String...progress) {
						report(progress[0]);
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						
						mDialog.dismiss();
					}
					
					private void report(String progressString){
						if (mDialog==null) {
							mDialog = new ProgressDialog(mContext);
					        // Horizontal style is what makes the setMax and setProgress calls in
					        // this method show as a bar.
					        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mDialog.setCancelable(false);
							mDialog.setTitle(title);
						}
				
						mDialog.setMessage(progressString);
						mDialog.setMax(mTotal);
						mDialog.setProgress(mCurrent);
						mDialog.show();
					}
				
					
				};//AsyncTask
				
				
				Integer total = 10; 
				
				task.execute(total);
			
			}  // if network is ok
			else {
				Toaster.pop(mContext,"In order to upload Exceptions you need to be on the wireless network.");

			}
		}});
			
	
	}

}
