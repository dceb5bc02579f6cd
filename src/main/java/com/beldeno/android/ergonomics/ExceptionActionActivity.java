/*
 * Edits one exception's status and priority through two selector screens and returns the result to
 * its caller. onCreate copies the exception's current values into mStatus and mPriority, and each
 * selector's result replaces one of them in onActivityResult. Save compares them with the
 * exception before writing them into it. The caller gets the action and the updated exception as
 * extras, or RESULT_CANCELED on Cancel.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNExceptionAction;
import com.beldeno.android.ergonomics.selectors.PriorityTabularSelector;
import com.beldeno.android.ergonomics.selectors.StatusSelector;

import java.util.HashMap;

/** Activity for creating an action on the exception passed in the "sbnException" extra.
 * Changes its status and priority; Save returns the action and the changed exception.
 */
public class ExceptionActionActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which selector answered.
	 */
	private final int STATUS = 1;
	private final int PRIORITY = 2;

	private SBNException mException;
	private String mStatus;
	private String mPriority;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_action);
		getActionBar().setTitle("New Exception Action");

		// The launching intent must carry an SBNException under "sbnException"; every other method
		// reads mException.
		mException = (SBNException) getIntent().getSerializableExtra("sbnException");
		mStatus = mException.getStatus();
		mPriority = mException.getPriority();
		((TextView) findViewById(R.id.set_status_label)).setText(mStatus);
		((TextView) findViewById(R.id.set_priority_label)).setText(mPriority);

		findViewById(R.id.set_status).setOnClickListener(this);
		findViewById(R.id.set_priority).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.set_status) {
			Intent intent = new Intent(this, StatusSelector.class);
			intent.putExtra("status", mException.getStatus());
			startActivityForResult(intent, STATUS);
		}
		else if (view.getId() == R.id.set_priority) {
			startActivityForResult(new Intent(this, PriorityTabularSelector.class), PRIORITY);
		}
		else if (view.getId() == R.id.save_btn) {
			// The action holds only the fields whose value changed.
			HashMap<String, String> modifiedFields = new HashMap<String, String>();
			// These checks must run before setStatus and setPriority below, while the exception
			// still holds the old values; for example, OPEN changed to CLOSED with priority
			// untouched gives {status=CLOSED}.
			if (mStatus != null && !mStatus.equals(mException.getStatus()))
				modifiedFields.put("status", mStatus);
			if (mPriority != null && !mPriority.equals(mException.getPriority()))
				modifiedFields.put("priority", mPriority);
			mException.setStatus(mStatus);
			mException.setPriority(mPriority);
			SBNExceptionAction action = new SBNExceptionAction(mException.getUniqueID(),
					LocalData.getString(this, "4"), modifiedFields);
			// The action is returned even when empty, but only a non-empty one joins the
			// exception's history.
			if (!modifiedFields.isEmpty())
				mException.addHistory(action);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("mSBNExceptionHistory", action);
			returnIntent.putExtra("mSBNException", mException);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		else {
			// Cancel sets no result, so the caller gets RESULT_CANCELED and no extras.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A backed-out selector leaves the current choice unchanged.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == STATUS) {
			mStatus = (String) data.getExtras().getSerializable("status");
			((TextView) findViewById(R.id.set_status_label)).setText(mStatus);
		}
		else if (requestCode == PRIORITY) {
			mPriority = (String) data.getExtras().getSerializable("priority");
			((TextView) findViewById(R.id.set_priority_label)).setText(mPriority);
		}
	}
}
