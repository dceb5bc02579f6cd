package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beldeno.android.ergonomics.R;

/**
 * A table of priority buttons. The text of the tapped button is returned under "priority".
 */
public class PriorityTabularSelector extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Set Priority");
		setContentView(R.layout.selector_priority);
		registerButtons(findViewById(R.id.priority_table));
	}

	// Walks the table rows and listens to every button in them.
	private void registerButtons(View view) {
		if (view instanceof Button) {
			view.setOnClickListener(this);
		} else if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++)
				registerButtons(g.getChildAt(i));
		}
	}

	@Override
	public void onClick(View view) {
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("priority", ((Button) view).getText().toString());
		returnIntent.putExtras(b);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
