/*
 * Lets the user edit a single free-text value, prefilled from the "desc" extra, and returns it
 * under the same "desc" key with RESULT_OK on save. When the caller sets useRecommendations, a
 * RecommendationSelector can be opened for a result. Any categories the caller passed are
 * forwarded to it, and the recommendation it returns is merged into the text field.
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

import java.util.HashSet;

public class DescriptionSelector extends Activity implements android.view.View.OnClickListener {

	private Context mContext;
	/**
	 * Request code shared between the launch in onClick and the check in onActivityResult.
	 */
	private static final int RECOMMENDATION = 939;
	private HashSet<String> mPartOfInspectionRecommendations = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getActionBar().setTitle(R.string.set_text);
		setContentView(R.layout.description_editor);
		Intent intent = getIntent();
		String message = intent.getStringExtra("desc");
		EditText et = (EditText) findViewById(R.id.add_desc_txt);
		et.setText(message);
		// The cast is unchecked; a missing extra gives null, which onClick checks before
		// forwarding the set to RecommendationSelector.
		mPartOfInspectionRecommendations = (HashSet<String>) intent.getSerializableExtra("recommendationCategories");
		Button addDescBtn = (Button) findViewById(R.id.save_btn);
		addDescBtn.setOnClickListener(this);
		Button cancelDescBtn = (Button) findViewById(R.id.cancel_btn);
		cancelDescBtn.setOnClickListener(this);
		Button recommendationBtn = (Button) findViewById(R.id.recommendation_btn);
		// hasExtra plus a false default means a missing or false flag both disable and hide the
		// button.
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
				EditText text = (EditText) findViewById(R.id.add_desc_txt);
				// Same merge rule as the comment editor: non-blank text gets a blank line and the
				// recommendation appended; blank text is replaced.
				if (text.getText().toString().trim().length() > 0)
					text.setText(text.getText() + "\n\n" + rec);
				else
					text.setText(rec);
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
		} else if (view.getId() == R.id.cancel_btn) {
			// Cancel returns RESULT_CANCELED with no extras, so the caller keeps its value.
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			// Save returns RESULT_OK with whatever text the field holds.
			Intent returnIntent = new Intent();
			Bundle b = new Bundle();
			EditText temp = (EditText) findViewById(R.id.add_desc_txt);
			// Returning under "desc", the key the screen was opened with, lets a caller pass the
			// result straight back in to reopen the editor.
			b.putSerializable("desc", temp.getText().toString());
			returnIntent.putExtras(b);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

}
