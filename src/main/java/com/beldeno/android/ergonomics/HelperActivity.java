/*
 * Shows the fixed help questions as a searchable list and opens each question's answer in a dialog
 * when it is tapped. onCreate copies HelpConstants.HELP_QUESTIONS and HELP_ANSWERS into two lists
 * that share index order, then binds the questions to a SearchEvalsAdapter. The action bar search
 * box filters that adapter as the user types or submits. The click handler matches the tapped text
 * back to its question index to find the answer. A separate pair of lists collects comment text
 * and section returned under request code EVALUATION_COMMENTS through addComment.
 */
package com.beldeno.android.ergonomics;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.adapters.SearchEvalsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperActivity extends ListActivity implements
					View.OnClickListener  {
	
	/**
	 * Request code that onActivityResult checks before it reads the returned comment extras.
	 */
	private static final int EVALUATION_COMMENTS = 0;
	private Context mContext;
	private ArrayAdapter<String> mAdapter;
	private SearchEvalsAdapter sAdapter;
	private String currentObjId;

	private String[] commentSectionArray;
	private String[] commentTextArray;
	private ParseUser currentUser;
	private String path1;
	private List<ParseObject> parseResultList;
	private List<ParseObject> trimResultList;
	private ArrayList<String> evalIDList;
	private ArrayList<String> evalDateList;
	private ListView results;
	private Button backBtn;
	private Button sideBtn;
	
	private final int PHOTO_SIDE = 0;
	private final int PHOTO_BACK = 1;

	private ArrayList<String> visibleDateList;
	private ArrayList<String> reportDateList;

	/**
	 * Parallel lists: the answer at index k belongs to the question at index k, so both constant
	 * arrays must be the same length and in the same order.
	 */
	private ArrayList<String> hQuestions,hAnswers;
	public int commentcount;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.help_list);
		commentcount = 0;

			hQuestions = new ArrayList<String>();
			hAnswers = new ArrayList<String>();
			
			String[] qsrc = HelpConstants.HELP_QUESTIONS;
			String[] asrc = HelpConstants.HELP_ANSWERS;
			JSONObject myJsonObj = new JSONObject();
			JSONArray dictJsonArray = new JSONArray();
			JSONObject dictJsonObj = new JSONObject();
			
			// Copies each constant array element by element, so list index k matches array index
			// k.
			for (String i: qsrc) {
				hQuestions.add(i);	
			}

			for (String i: asrc) {
					hAnswers.add(i);
			}

			setTitle("Help");


			visibleDateList = new ArrayList<String>();
			reportDateList = new ArrayList<String>();


			Intent intent = getIntent();


			results = (ListView) findViewById(android.R.id.list);
			results.setVisibility(View.VISIBLE);
			// The list view shows sAdapter over the questions. mAdapter wraps visibleDateList,
			// which addComment fills and onActivityResult refreshes.
			sAdapter = new SearchEvalsAdapter(this, R.layout.list_breakdown_item, hQuestions,true); 
			mAdapter = new ArrayAdapter<String>(this,
					R.layout.list_breakdown_item, visibleDateList);
			
			 results.setAdapter(sAdapter); 
			Log.v("SBN Ergo",
						"Built list"
								);
			results.setOnItemClickListener(listener);

			ActionBar actionBar = getActionBar();
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setLogo(R.drawable.nav_left);
			
			// Replaces the listener above: shows the answer for the tapped question
			results.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {

					Log.e("Inside Listener", position+"");
					// The adapter may be filtered, so position is not an index into hQuestions.
					// The text is matched instead: if a search leaves one row at position 0 that
					// is hQuestions index 5, the loop finds k = 5 and shows hAnswers.get(5).
					String chosenname = (String) results.getItemAtPosition(position);
					Log.v("SBN Ergonomics", "Going to try chosenname "+chosenname);
					for (int k = 0; k < hQuestions.size(); k++) {

						String qtext = hQuestions.get(k);
						Log.v("SBN Ergonomics", "Going to try testname "+chosenname);							
						// The loop has no break, so every question that equals the tapped text,
						// ignoring case, opens its own dialog.
						if (chosenname.equalsIgnoreCase(qtext)) {
							final String ans = hAnswers.get(k);
							
							
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							
							// Cancelable, so Back or a touch outside closes the answer as well as
							// the Close button does.
							builder.setCancelable(true);
							builder.setTitle("View Answer");
							String message = ans+"\n";

							builder.setMessage(message);

							builder.setPositiveButton("Close",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

											Log.v("SBN Ergonomics",
													"Triggered click! "+position
															);

											dialog.dismiss();
										}
									});
							builder.create().show();
							
							

					}
						
					}
				}
			});
		
	}

	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.photo_side_view) {
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Check which request we're responding to
		if (requestCode == EVALUATION_COMMENTS) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				Log.v("SBN Ergo",
						"Landing, pre initial"
							);
				// Reached only with RESULT_OK. The extras are expected to carry the keys
				// commentText and commentSection.
				Bundle extras = data.getExtras();
				Log.v("SBN Ergo",
						"Landing, get bundle"
							);


				String commentText = extras.getString("commentText");
				String commentSection = extras.getString("commentSection");

				Log.v("SBN Ergo",
						"Landing, set string " + commentText
							);

				// Both lists grow together so that entry i of each describes the same comment. The
				// adapter is then told its backing list changed.
				addComment(commentText,commentSection);
				mAdapter.notifyDataSetChanged();
			}
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchonly, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
     
        // The filter is applied both on every keystroke and on submit. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
               sAdapter.getFilter().filter(s);
               
               Log.i("SBN Ergo", s);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
            	sAdapter.getFilter().filter(s);
            	Log.i("SBN Ergo", s);
                return false;
            }
        });
        
		return true;
	}
	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and reports the item as handled. Any other item returns
		// whatever the superclass decides.
		boolean rv = true;
		Log.i("SBN Ergo","pressed key:" + item.getAlphabeticShortcut() + item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.i("SBN Ergo", "pressed back key");
			finish();
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;


	}


	public void next() {

		Log.v("SBN Ergonomics",
				"Hit Next"
						);
		Intent resultIntent = new Intent();

		this.finish();
	}


	
	/**
	 * Keeps visibleDateList and reportDateList the same length by appending to both in one step.
	 */
	public void addComment(String commentText, String commentSection) {
		visibleDateList.add(commentText);
		reportDateList.add(commentSection);
	}


	/**
	 * Offers a View PDF or Cancel choice for a tapped row. View PDF only calls
	 * notifyDataSetChanged on the question adapter, and Cancel dismisses.
	 */
	public AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("View evaluation report?")
				.setPositiveButton("View PDF",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sAdapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
							});
						builder.create().show();
			}


	};

}
