/*
 * Lets the user edit a comment's text and pick its section, then hands both back to the launching
 * activity. The starting text comes from the "desc" extra, and the section choices come from the
 * comment_section_choices array resource. If the caller allows it, a RecommendationSelector can be
 * launched for a result, and its text is added to the field. Save returns "commentText" and
 * "commentSection" with RESULT_OK.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.beldeno.android.ergonomics.R;

import java.util.HashSet;

/**
 * The activity is its own click listener for all three buttons and its own spinner listener, so
 * onClick tells the buttons apart by view id.
 */
public class CommentsSelector extends Activity implements android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemSelectedListener {

	private Context mContext;
	/**
	 * Request code that links the startActivityForResult call in onClick to the check in
	 * onActivityResult.
	 */
	private static final int RECOMMENDATION = 939;
	private EditText et;
	private HashSet<String> mPartOfInspectionRecommendations = null;
	/**
	 * Section returned on save; it starts as the resource array's first choice and then follows
	 * each spinner selection.
	 */
	private String section;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getActionBar().setTitle(R.string.set_desc);
		setContentView(R.layout.comments_editor);
		Intent intent = getIntent();
		String message = intent.getStringExtra("desc");
		// Defaulting to element 0 matches the spinner's initial position, so saving without
		// touching the spinner still returns a section.
		section = getResources().getStringArray(R.array.comment_section_choices)[0];
		et = (EditText) findViewById(R.id.add_desc_txt);
		et.setText(message);

		Spinner section_spinner = (Spinner) findViewById(R.id.comment_section_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.comment_section_choices, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		section_spinner.setAdapter(adapter);
		section_spinner.setOnItemSelectedListener(this);

		Button addDescBtn = (Button) findViewById(R.id.save_btn);
		addDescBtn.setOnClickListener(this);
		Button cancelDescBtn = (Button) findViewById(R.id.cancel_btn);
		cancelDescBtn.setOnClickListener(this);
		Button recommendationBtn = (Button) findViewById(R.id.recommendation_btn);
		// The button is live only when the caller passes useRecommendations as true; otherwise it
		// is disabled and INVISIBLE, which still keeps its layout space.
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
				// A non-blank field gets the recommendation after a blank line, e.g. "Chair low"
				// plus "Raise seat" gives "Chair low\n\nRaise seat"; an empty or whitespace-only
				// field is replaced outright.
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
			// Cancel returns RESULT_CANCELED with no extras, so the caller keeps its comments.
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			// Save returns RESULT_OK with the current text and section.
			Intent returnIntent = new Intent();
			Bundle b = new Bundle();
			EditText temp = (EditText) findViewById(R.id.add_desc_txt);
			b.putSerializable("commentText", temp.getText().toString());
			b.putSerializable("commentSection", section);
			Log.v("SBN Ergo", "assigned comment to intent! - " + section);
			returnIntent.putExtras(b);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Keeps the chosen item's display text, which is exactly what save sends as
		// commentSection.
		section = parent.getItemAtPosition(pos).toString();
		Log.v("SBN Ergo", "assigned comment locally!" + section);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// With nothing selected the section becomes the literal "General", not the resource's
		// first choice.
		section = "General";
	}

}
