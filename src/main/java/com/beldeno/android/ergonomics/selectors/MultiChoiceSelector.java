/*
 * Subclasses pass a title and a string array resource id through the constructor. onCreate lists
 * that array with checkboxes, and the save button ends the screen.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldeno.android.ergonomics.R;

/**
 * Multi-select checklist from a string array, shared by the procedure detail selectors. Done
 * returns RESULT_OK; their caller reads no extras.
 */
public abstract class MultiChoiceSelector extends Activity implements View.OnClickListener {

	private final String mTitle;
	/**
	 * A string array resource id, read with getStringArray when the screen is created.
	 */
	private final int mChoices;

	/**
	 * Protected, so only subclasses construct it. Android creates activities through a no-argument
	 * constructor, which each subclass supplies.
	 */
	protected MultiChoiceSelector(String title, int choices) {
		mTitle = title;
		mChoices = choices;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_multi_choice);
		getActionBar().setTitle(mTitle);
		ListView listView = (ListView) findViewById(R.id.choice_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice,
				getResources().getStringArray(mChoices)));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
