/*
 * Edits a height shown as separate feet and inch fields and returns it as total inches. The
 * incoming "height" extra is split into feet and inches for display. On save, both fields must be
 * plain digit strings before they are joined back into one inch count. The optional recommendation
 * flow mirrors the text editors, but the returned text goes into the feet field.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.util.Toaster;

import java.util.HashSet;

public class HeightSelector extends Activity implements android.view.View.OnClickListener {

	private Context mContext;
	private static final int RECOMMENDATION = 939;
	private HashSet<String> mPartOfInspectionRecommendations = null;
	/**
	 * These fields are assigned only when save is pressed, just before validation.
	 */
	EditText feetSlot;
	EditText inchSlot;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getActionBar().setTitle(R.string.set_weight);
		setContentView(R.layout.height_editor);
		Intent intent = getIntent();
		@SuppressWarnings("unused")
		String message = intent.getStringExtra("desc");
		// height is passed in total inches
		int num = intent.getIntExtra("height", 0);
		// A value of zero, either passed or defaulted because the extra is absent, leaves both
		// fields empty. For example, 70 fills 5 feet and 10 inches (70 / 12 = 5, 70 % 12 = 10).
		if (num != 0) {
			int ft = num / 12;
			int in = num % 12;
			String fts = Integer.toString(ft);
			String ins = Integer.toString(in);
			EditText tv = (EditText) findViewById(R.id.height_entry_ft);
			tv.setText(fts);
			tv = (EditText) findViewById(R.id.height_entry_in);
			tv.setText(ins);
		}
		Button addDescBtn = (Button) findViewById(R.id.save_btn);
		addDescBtn.setOnClickListener(this);
		Button cancelDescBtn = (Button) findViewById(R.id.cancel_btn);
		cancelDescBtn.setOnClickListener(this);
		Button recommendationBtn = (Button) findViewById(R.id.recommendation_btn);
		// The button is enabled only for a true useRecommendations extra; otherwise it is disabled
		// and hidden while keeping its space.
		if (intent.hasExtra("useRecommendations")
				&& intent.getBooleanExtra("useRecommendations", false)) {
			recommendationBtn.setOnClickListener(this);
		} else {
			recommendationBtn.setEnabled(false);
			recommendationBtn.setVisibility(View.INVISIBLE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOMMENDATION) {
			if (resultCode == Activity.RESULT_OK) {
				String rec = (String) data.getExtras().getSerializable("recommendationText");
				EditText ftxt = (EditText) findViewById(R.id.height_entry_ft);
				EditText inchtxt = (EditText) findViewById(R.id.height_entry_in);
				// Same append-or-replace rule as the text editors, applied only to the feet field;
				// the inch field is left as it was.
				if (ftxt.getText().toString().trim().length() > 0)
					ftxt.setText(ftxt.getText() + "\n\n" + rec);
				else
					ftxt.setText(rec);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.recommendation_btn) {
			Intent i = new Intent(this, RecommendationSelector.class);
			if (mPartOfInspectionRecommendations != null) {
				i.putExtra("recommendationCategories", mPartOfInspectionRecommendations);
			}
			startActivityForResult(i, RECOMMENDATION);
		} else if (view.getId() == R.id.save_btn) {
			Intent returnIntent = new Intent();
			Bundle b = new Bundle();
			feetSlot = (EditText) findViewById(R.id.height_entry_ft);
			inchSlot = (EditText) findViewById(R.id.height_entry_in);
			// Both fields must hold a whole number (a picked recommendation's text is none).
			// Otherwise a toast is shown and the screen stays open with no result set.
			if (!feetSlot.getText().toString().matches("\\d+") || !inchSlot.getText().toString().matches("\\d+")) {
				Toaster.pop(mContext, "Please enter both feet and inch values for height!");
			} else {
				int ft = Integer.parseInt(((EditText) findViewById(R.id.height_entry_ft)).getText().toString());
				int in = Integer.parseInt(((EditText) findViewById(R.id.height_entry_in)).getText().toString());
				// Converts back to total inches: 5 ft 10 in gives 5 * 12 + 10 = 70. Inch values
				// above 11 are not rejected, so 5 ft 14 in gives 74.
				b.putSerializable("height", (ft * 12 + in));
				returnIntent.putExtras(b);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		} else if (view.getId() == R.id.cancel_btn) {
			Intent returnIntent = new Intent();
			// Unlike the text editors, cancel passes an empty intent, so the caller receives a
			// non-null data intent that holds no height.
			setResult(Activity.RESULT_CANCELED, returnIntent);
			finish();
		}
	}

}
