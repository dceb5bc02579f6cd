/*
 * Shows help questions and answers fetched from the Parse "Help" class. onCreate starts a
 * background query behind a progress dialog. The callback dismisses the dialog and either fills
 * the list through Adapter or toasts the error message. Adapter binds each ParseObject's
 * "question" and "answer" fields to one row.
 */
package com.beldeno.android.ergonomics;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.util.Toaster;

import java.util.ArrayList;
import java.util.List;

/** Activity to launch the Help View
 */
public class HelpActivity extends SBNActivity {

	Context mContext;
	private ArrayList<String> hQuestions;
	private ArrayList<String> hAnswers;
	
	/** Retain a placeholder object across configuration changes */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return new Object();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Help");
		
		mContext = this;
		
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.show();
		// The list stays empty until this callback runs; the dialog is dismissed on both success
		// and error.
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> help, ParseException e) {
				dialog.dismiss();
				if (e == null)
					((ListView) findViewById(R.id.list)).setAdapter(new Adapter(mContext, help));
				else
					Toaster.pop(mContext, e.getMessage());
			}
		});

	}
	
	/**
	 * List adapter to help the list.
	 */
	class Adapter extends ArrayAdapter<ParseObject> {

		  private final Context context;
		  private final List<ParseObject> values;

		  public Adapter(Context context, List<ParseObject> values) {
		    super(context, R.layout.help_result, values);
		    this.context = context;
		    this.values = values;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
		    // A new row is inflated on every call; convertView is not used.
		    View rowView = inflater.inflate(R.layout.help_result, parent, false);
		    
		    TextView question = (TextView) rowView.findViewById(R.id.question);
		    question.setText(values.get(position).getString("question"));

		    TextView answer = (TextView) rowView.findViewById(R.id.answer);
		    String ans = values.get(position).getString("answer");
		    // Flattens HTML list markup to plain text. Each closing li tag becomes a blank line,
		    // and opening li, ol and closing ol tags are removed, so an ordered list of A and B
		    // becomes A, a blank line, B and a trailing blank line.
		    ans = ans.replace("</li>", "\n\n").replace("<li>", "").replace("<ol>", "").replace("</ol>", "");
		    answer.setText(ans);

		    return rowView;
		   
		  }
	}
	
}
