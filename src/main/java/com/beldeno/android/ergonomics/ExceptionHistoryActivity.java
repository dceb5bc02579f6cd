/*
 * Lists exception records fetched by a background Parse query and opens the details screen for
 * whichever row is tapped. render() shows a non-cancelable progress dialog, runs the query, and
 * fills the R.id.jobs list from the callback. Each tapped row's ParseObject is inflated into an
 * SBNException and handed to ExceptionHistoryDetailsActivity for a result. When a result arrives
 * carrying a "finishedId" extra, the id is stored and render() runs the whole query again.
 */
package com.beldeno.android.ergonomics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.beldeno.android.ergonomics.adapters.ExceptionHistoryAdapter;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.parse.ParseQueries;
import com.beldeno.android.ergonomics.util.Toaster;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExceptionHistoryActivity extends SBNActivity {

	private static final String TAG = "ExceptionHistoryActivity";
	private Context mContext;
	private String removeObjectId;

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent or null extras throws here, and the empty catch swallows it, so no
		// reload happens in that case.
		try {
			Bundle b = data.getExtras();
			if (b.getSerializable("finishedId")!=null) {
				removeObjectId = (String)b.getSerializable("finishedId");
				render();
			}
		} catch(Exception e) {}
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_schedule);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        mContext = this;
		render();
    }

	private void render() {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(this.getString(R.string.loading));
		progress.show();
		progress.setCancelable(false);
		
		// Set on the first successful delivery, so a later error from the same query cannot toast
		// or close a screen that already shows data.
		final AtomicBoolean isRendered = new AtomicBoolean(false);
        ParseQueries.getExceptionQuery().findInBackground(new FindCallback<ParseObject>(){

			@Override
			public void done(List<ParseObject> exceptions, ParseException e) {
				if (e==null) {
					isRendered.set(true);
					progress.hide();
					// finish() only schedules the close, so execution still falls through and
					// attaches an empty adapter to the closing activity.
					if (exceptions.isEmpty()) {
						Toaster.pop(mContext, "You have no completed exceptions.");
						finish();
					}
					final ListView lv = (ListView) findViewById(R.id.jobs);
					ExceptionHistoryAdapter historyAdapter = new ExceptionHistoryAdapter(mContext, exceptions);
					lv.setAdapter(historyAdapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
							// The adapter is expected to hold ParseObjects, because each item is
							// cast before SBNException.inflate builds the serializable copy passed
							// along.
							SBNException sbnException = SBNException.inflate(mContext, (ParseObject) lv.getItemAtPosition(position));
							Intent i = new Intent(mContext, ExceptionHistoryDetailsActivity.class);
							i.putExtra("sbnException", sbnException);
							// Request code 1 is not checked in onActivityResult, which reacts only
							// to a "finishedId" extra.
							startActivityForResult(i, 1);
						}
					});
				} else if (!(e.getMessage().contains("cached")) && (isRendered.get()==false)) {
					Toaster.pop(mContext, e.getMessage());
					progress.hide();		
					finish();
				}
			}
		});
    }
	
}
