/*
 * Shows one SBNException passed in the "sbnException" extra, with buttons for its photo, map,
 * action history, a new action and an emailed report. The camera, GPS and list buttons get
 * listeners only when the exception has the data they need, while create and send are always
 * wired. A new action comes back from ExceptionActionActivity and is first stored in the
 * OfflineDataManager. It is then uploaded if the network check passes, and removed from offline
 * storage only after a successful save. Sending a report downloads the photo first when the
 * exception needs it, then emails.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.ConfirmCallback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNExceptionAction;
import com.beldeno.android.ergonomics.reports.ReportEmailer;
import com.beldeno.android.ergonomics.util.DateUtils;
import com.beldeno.android.ergonomics.util.MapUtil;
import com.beldeno.android.ergonomics.util.OnlinePictureViewer;
import com.beldeno.android.ergonomics.util.ParseNetwork;
import com.beldeno.android.ergonomics.util.Toaster;

import java.util.List;

public class ExceptionHistoryDetailsActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private SBNException sbnException;
	/**
	 * Request code that lets onActivityResult tell the action-editor result apart from any other
	 * result.
	 */
	static final int NEW_ACTION_HISTORY = 123;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_detail);
		mContext = this;
		getActionBar().setTitle("Exception Details");
		
		// Precondition: the launching intent must carry a Serializable "sbnException"; missing
		// extras make this throw and the screen fail to open.
		sbnException = (SBNException) getIntent().getExtras().getSerializable("sbnException");

		setContentView(R.layout.exception_detail);
		render();

		if (sbnException.getPhotoURL()!=null) {
			findViewById(R.id.camera_btn).setOnClickListener(this);
			findViewById(R.id.camera_btn).setActivated(true);
		}
		// Both coordinates must be nonzero, so a point with lat 0 (equator) or lon 0 (prime
		// meridian) is treated as having no location.
		if ((sbnException.getLat()!=0)&&(sbnException.getLon()!=0)) {
			findViewById(R.id.gps_btn).setOnClickListener(this);
			findViewById(R.id.gps_btn).setActivated(true);
		}
		// Only the null check on getHistory gates the list button; viewHistory itself reads
		// getHistoryList.
		if (sbnException.getHistory()!=null) {
			findViewById(R.id.list_btn).setActivated(true);
			findViewById(R.id.list_btn).setOnClickListener(this);
		}
		findViewById(R.id.create_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
	}

	private void render() {
		((TextView)findViewById(R.id.id)).setText(sbnException.getUniqueID());
		((TextView)findViewById(R.id.priority)).setText(sbnException.getPriority());
		((TextView)findViewById(R.id.status)).setText(sbnException.getStatus());
		((TextView)findViewById(R.id.owner)).setText(sbnException.getOwnerName());
		((TextView)findViewById(R.id.creator)).setText(sbnException.getCreatorName());
		((TextView)findViewById(R.id.opened)).setText(DateUtils.midForm(sbnException.getOpenDate()));
		((TextView)findViewById(R.id.due)).setText(DateUtils.midForm(sbnException.getDueDate()));
		((TextView)findViewById(R.id.description)).setText(sbnException.getDescription());
		((TextView)findViewById(R.id.location)).setText(sbnException.getLocationName());
	}

	@Override
	public void onClick(View view) {
		// Buttons left without a listener in onCreate never reach this switch; any other id falls
		// to the default and is ignored.
		switch (view.getId()) {
		case R.id.list_btn:
			viewHistory();
			break;
		case R.id.camera_btn:
			viewPic();
			break;
		case R.id.gps_btn:
			viewMap();
			break;
		case R.id.create_btn:
			updateActionHistory();
			break;
		case R.id.send_btn:
			sendReport();
			break;
		default:
			break;
		}
	}

	private void viewPic () {
		OnlinePictureViewer.view(this, sbnException.getPhotoURL(), sbnException.getLocationName());
	}

	private void viewMap() { 
		// Repeats the onCreate check, so the toast branch only runs if the coordinates changed
		// after the button was wired.
		if ((sbnException.getLat()!=0)&&(sbnException.getLon()!=0)) {
			MapUtil.showMap(mContext, sbnException.getLat(), sbnException.getLon(), sbnException.getLocationName());
		} else {
			Toaster.pop(mContext, "No location associated with this inspection",
					Toast.LENGTH_SHORT);
		}
	}

	private void emailReport() {
		ReportEmailer emailer = new ReportEmailer(ExceptionHistoryDetailsActivity.this, sbnException);
		emailer.skipDialog();
		// Both outcomes are ignored, so this screen shows nothing after a send succeeds or fails.
		emailer.send(new RequestCallback() {
			@Override
			public void success() { }
			@Override
			public void error() { }
		});
	}

	private void sendReport() {
		// When a photo must be fetched first, the blocking dialog is dismissed inside the
		// callback, and the email is built only after result() fires.
		if (sbnException.inflatePhotoNeeded()) {
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(this.getString(R.string.loading));
			progress.show();
			progress.setCancelable(false);
			sbnException.inflatePhoto(this, new Callback<String>()  {
				@Override
				public void result(String value) {
					progress.dismiss();
					emailReport();
				}
			});
		} else {
			emailReport();
		}
	}

	private void updateActionHistory() {
		Intent intent = new Intent(this, ExceptionActionActivity.class);
		intent.putExtra("sbnException", sbnException);
		startActivityForResult(intent, NEW_ACTION_HISTORY);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor or any other request code leaves the current exception and the
		// display unchanged.
		if (requestCode==NEW_ACTION_HISTORY && resultCode==Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			final SBNExceptionAction action = (SBNExceptionAction) b.getSerializable("mSBNExceptionHistory");
			// The held exception is replaced by the editor's returned copy so that render() shows
			// the updated fields.
			sbnException = (SBNException)b.getSerializable("mSBNException");
			// An action with no modified fields is neither stored nor uploaded, but the returned
			// exception is still rendered.
			if (action.getModifiedFields().size()>0) {
				final OfflineDataManager offlineDataManager = 
						new OfflineDataManager(mContext);
				// Queued on the device before any network attempt, so the action survives a slow
				// network or a failed upload; on error it stays queued for a later upload.
				offlineDataManager.addExceptionAction(action);
				new ParseNetwork().isAvailable(mContext, new ConfirmCallback<Boolean>() {
					@Override
					public void isConfirmed(Boolean networkIsOK) {
						if (networkIsOK) {
							final ProgressDialog progress = new ProgressDialog(mContext);
							progress.setTitle("Saving New Exception Action");
							progress.setMessage("Please be patient...");
							progress.show();
							progress.setCancelable(false);
							action.saveToParse(mContext, new RequestCallback() {
								@Override
								public void success() {
									offlineDataManager.removeExceptionAction(action);
									progress.dismiss();
								}
								@Override
								public void error() {
									progress.dismiss();
								}
							});
						} else {
							Toaster.pop(mContext, "This action was saved on device since the network was not fast enough to save to cloud.  We will upload it later when the network is faster.", Toast.LENGTH_SHORT);
						}
					}
				});
			}
			// Runs right away without waiting for the upload, since the fields come from the
			// returned exception rather than the server.
			render();
		}
	}


	/**
	 * Opens a dialog listing the exception's actions, each drawn by ArrayAdapter from its
	 * toString() into the exception_action_item text view.
	 */
	private void viewHistory() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Exception History");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.exception_actions_detail, null);
		// The inflated layout is wrapped in a LinearLayout before it becomes the dialog's content
		// view.
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.addView(layout);
		dialog.setView(linearLayout);

		ListView listView = (ListView) layout
				.findViewById(R.id.exception_action_list);

		List<SBNExceptionAction> actions = sbnException.getHistoryList();

		ArrayAdapter<SBNExceptionAction> adapter = new ArrayAdapter<SBNExceptionAction>(
				mContext, R.layout.exception_actions_item,
				R.id.exception_action_item, actions);
		listView.setAdapter(adapter);
		dialog.show();

	}

}
