/*
 * Main menu screen that routes each button to its feature activity and manages uploading of
 * offline work. On creation it schedules the alarm and attaches one click handler to every Button
 * found under the two button rows. When online with pending exceptions it shows the upload prompt,
 * then deletes local files and labels the upload button from the stored draftCount. The options
 * menu offers logout, about, upload and download. onResume relabels the upload button each time
 * the screen returns.
 */
package com.beldeno.android.ergonomics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.alarm.AlarmSetter;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalFileCleaner;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.data.OfflineDataSyncer;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNLocationManager;
import com.beldeno.android.ergonomics.pager.stretch.AtAGlanceActivity;
import com.beldeno.android.ergonomics.pager.stretch.StretchActivity;
import com.beldeno.android.ergonomics.util.EvaluationBulkSaveUtils;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

public class MainActivity extends SBNActivity implements View.OnClickListener {

	private Context mContext;
	private OfflineDataManager mOfflineDataManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Scheduled on every creation of this screen, not only at first launch.
		new AlarmSetter().setAlarm(mContext);
		mOfflineDataManager = new OfflineDataManager(mContext);
		setContentView(R.layout.main);
		getActionBar().setTitle(R.string.main_menu);

		View row1 = findViewById(R.id.buttons1);
		View row2 = findViewById(R.id.buttons2);
		// Both rows are walked recursively, so buttons nested at any depth get this activity as
		// their listener.
		registerButtons(row1);
		registerButtons(row2);

		// At startup, the upload prompt only appears when the network is up and there are pending
		// exceptions or exception actions. The prompt's wording and choices depend only on
		// draftCount. With exceptions but zero drafts, it says no evaluations need uploading, and
		// its "OK!" uploads the exceptions and actions.
		if (Utils.isNetworkAvailable(mContext)) {

			OfflineDataManager offlineDataManager = new OfflineDataManager(
					mContext);
			int exCount = offlineDataManager.getExceptions().size();
			int exActCount = offlineDataManager.getExceptionActions().size();

			if (exCount > 0 || exActCount > 0) {
				syncToCloud();
			}

		}

		// The upload dialog does not block, so file cleanup runs right away even while the prompt
		// is still on screen.
		new LocalFileCleaner(mContext).deleteFiles();

		Button draftBtn = (Button) findViewById(R.id.sync_btn);
		Utils.sbnLog("SBN Ergonomics", "Attempting to find drafts");

		// Hidden first but always made visible again below. Only the label depends on the count.
		draftBtn.setVisibility(View.GONE);

		String draftstring = "Upload Evaluations";

		int draftCount = LocalData.getInt(mContext, "draftCount", 0);
		Utils.sbnLog("SBN Ergonomics", "Detected " + draftCount + " drafts");
		// Both reads use the same key, so draftCount and savedCount always hold the same value.
		int savedCount = LocalData.getInt(mContext, "draftCount", 0);
		Utils.sbnLog("SBN Ergonomics", "Detected " + savedCount + " drafts");

		// With 3 drafts the label becomes "Upload Evaluations (3)". With 0 the text from the
		// layout is kept.
		if (savedCount != 0) {
			draftstring += " (" + savedCount + ")";
			draftBtn.setVisibility(View.VISIBLE);
			draftBtn.setText(draftstring);
		}

		draftBtn.setVisibility(View.VISIBLE);

		Utils.sbnLog("SBN Ergonomics", "Completed search for drafts");
	}

	public void onResume() {
		super.onResume();

		Button draftBtn = (Button) findViewById(R.id.sync_btn);

		// Reread on every resume so that drafts saved or uploaded elsewhere show up in the count.
		int draftCount = LocalData.getInt(mContext, "draftCount", 0);

		Utils.sbnLog("SBN Ergonomics", "Detected " + draftCount + " drafts");

		String draftstring = "Upload Evaluations";

		// Unlike onCreate, the text is set even at zero, which resets the label to plain "Upload
		// Evaluations" once no drafts remain. With 2 drafts it reads "Upload Evaluations (2)".
		if (draftCount != 0) {
			draftstring += " (" + draftCount + ")";

		}

		draftBtn.setVisibility(View.VISIBLE);
		draftBtn.setText(draftstring);

	}

	/**
	 * Download is delegated entirely to OfflineDataSyncer.downloadAll, with no prompt and no check
	 * for a network.
	 */
	private void syncFromCloud() {
		OfflineDataSyncer offlineDataSyncer = new OfflineDataSyncer(mContext);
		offlineDataSyncer.downloadAll();

	}

	/**
	 * The dialog cannot be cancelled, so the user must press a button. Uploading is on
	 * BUTTON_NEGATIVE ("OK!"), which also uploads the offline exceptions and exception actions,
	 * and "Remind me later." only dismisses.
	 */
	private void syncToCloud() {

		OfflineDataManager offlineDataManager = new OfflineDataManager(mContext);
		int numdrafts = LocalData.getInt(mContext, "draftCount", 0);
		int numExceptions = offlineDataManager.getExceptions().size();
		int numActions = offlineDataManager.getExceptionActions().size();

		AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(mContext);
		final AlertDialog chooser = chooserBuilder.create();
		chooser.setCancelable(false);

		// Any count below 1, zero or negative, takes the single-button branch.
		if (numdrafts < 1) {

			chooser.setMessage("You have no unsaved evaluations on this device which need to be uploaded to the server.");

			chooser.setButton(DialogInterface.BUTTON_NEGATIVE, "OK!",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							chooser.dismiss();
							new OfflineDataSyncer(mContext).uploadAll();

						}
					});

		} else {
			// With numdrafts = 2 the message reads "You have 2 items on this device...".
			chooser.setMessage("You have "+numdrafts+" items on this device which need to be uploaded to the server.  Would you like to upload now?");


			chooser.setButton(DialogInterface.BUTTON_NEGATIVE, "OK!",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							chooser.dismiss();
							SBNErgoEvaluation eval;
							eval = new SBNErgoEvaluation();
							EvaluationBulkSaveUtils unsavedEvals = new EvaluationBulkSaveUtils();

							// Drafts are saved first and the offline queue is uploaded second, so
							// both steps run from the one OK! press.
							unsavedEvals.saveAllDrafts(mContext, 0);
							new OfflineDataSyncer(mContext).uploadAll();



						}
					});
			chooser.setButton(DialogInterface.BUTTON_POSITIVE, "Remind me later.",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							chooser.dismiss();

						}
					});

		}

		chooser.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Logout clears local state first: stored locations, Parse query caches, the alarm and all
		// offline data. Only then does it log the Parse user out and close the screen. Cancel only
		// dismisses, and the dialog cannot be dismissed by touching outside it.
		if (item.getItemId() == R.id.menu_logout) {
			AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(
					mContext);
			final AlertDialog chooser = chooserBuilder.create();
			chooser.setMessage("If you logout, you will need to be on wireless network to log back in.");
			chooser.setCancelable(false);
			chooser.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes, log me out.",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Log.i("MainActivity", "logging out");
							chooser.dismiss();
							new SBNLocationManager(mContext)
							.deleteAllLocations();
							ParseQuery.clearAllCachedResults();

							AlarmSetter mAlarmSetter = new AlarmSetter();
							mAlarmSetter.cancelAlarm(mContext);

							OfflineDataManager offlineDataManager = new OfflineDataManager(mContext);
							offlineDataManager.removeAll();

							ParseUser.logOut();
							finish();
						}
					});
			chooser.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							chooser.dismiss();

						}
					});
			chooser.show();
		} else if (item.getItemId() == R.id.menu_about) {

			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);

		} else if (item.getItemId() == R.id.menu_sync_to_cloud) {
			syncToCloud();

		} else if (item.getItemId() == R.id.menu_sync_from_cloud) {
			syncFromCloud();


		}
		// Every branch, handled or not, falls through here, so the result is always the
		// superclass's return value.
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Depth-first walk: ViewGroups are searched child by child, Buttons get this activity as their
	 * click listener, and any other leaf view is ignored.
	 */
	private void registerButtons(View v) {

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				registerButtons(vg.getChildAt(i));
			}
		} else {
			if (v instanceof Button) {
				Button button = (Button) v;
				button.setOnClickListener(this);
			}
		}

	}

	@Override
	public void onClick(View view) {

		// Local evaluation data is purged before the new evaluation screen starts, so the new
		// evaluation begins with no leftover data. Request code 1 is used.
		if (view.getId() == R.id.create_btn) {
			EvaluationUtils.purgeLocalEvalData(mContext);
			Intent createIntent = new Intent(this, ErgoEvalActivity.class);
			startActivityForResult(createIntent, 1);
		} else if (view.getId() == R.id.retrieve_btn) {
			String retrieve = LocalData.getString(mContext, "completionDate",
					"Unknown");
			Intent retrieveIntent = new Intent(this,
					ViewCompletedListActivity.class).putExtra("position", 0);
			startActivity(retrieveIntent);
		} else if (view.getId() == R.id.manage_btn) {
			Intent stretchIntent = new Intent(this, StretchActivity.class)
			.putExtra("position", 0);
			startActivity(stretchIntent);
		} else if (view.getId() == R.id.activate_btn) {
			Intent aagIntent = new Intent(this, AtAGlanceActivity.class).putExtra("position", 0);
  		    startActivity(aagIntent);
		} else if (view.getId() == R.id.help_btn) {
			Intent helpIntent = new Intent(this,HelperActivity.class).putExtra("position", 0);	
  		    startActivity(helpIntent);
		} else if (view.getId() == R.id.sync_btn) {
			Intent viewDraftsIntent = new Intent(this,
					ViewDraftsActivity.class).putExtra("position", 0);
			startActivity(viewDraftsIntent);
		} else {
			// Any other registered button, meaning any Button in the rows whose id is not matched
			// above, only shows a short "help" toast.
			Toaster.pop(mContext, "help", Toast.LENGTH_SHORT);
		}

	}

	private static final String TAG = "MainActivity";

}
