/*
 * Lets the user review, add and delete evaluation comments, then hands them back to the calling
 * screen. onCreate fills two parallel lists, comment texts and their sections, from an incoming
 * array plus section strings saved in LocalData, and shows the text list on screen. The menu
 * starts CommentsSelector to add a comment; its result arrives in onActivityResult and is appended
 * by addComment. Tapping a row offers to delete it from both lists. Any other menu item calls
 * next, which puts the lists, an array copy and the evaluation into the result and finishes.
 */
package com.beldeno.android.ergonomics.pager.evaluation;

import android.app.AlertDialog;
import android.app.ListActivity;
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

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.selectors.CommentsSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentsListActivity extends ListActivity implements View.OnClickListener {
	
	
	/**
	 * Request codes passed to startActivityForResult in onClick and compared in onActivityResult.
	 */
	private final int PHOTO_SIDE = 0;
	private final int PHOTO_BACK = 1;
	
	/**
	 * Request code for CommentsSelector; because it equals PHOTO_SIDE, its results take the
	 * PHOTO_SIDE branch in onActivityResult.
	 */
	private static final int EVALUATION_COMMENTS = 0;
	
	private String path1;
	private String path2;
	private Button sideBtn;
	private Button backBtn;
	private ListView results;
	/**
	 * Kept so the anonymous listener classes below can reach the activity as a Context, since this
	 * inside them is the listener.
	 */
	private Context mContext;
	private String [] commentTextArray;
	private String [] commentSectionArray;
	/**
	 * Parallel lists: index i of each holds one comment's text and its section, so every add and
	 * remove touches both at the same index.
	 */
	private ArrayList<String> commentTextList;
	private ArrayList<String> commentSectionList;
	/**
	 * Counts only the comments loaded in onCreate; addComment and deletion leave it unchanged.
	 */
	public int commentcount;
	private SBNErgoEvaluation sbnEvaluation;
	/**
	 * Built over commentTextList itself, so changing that list and calling notifyDataSetChanged
	 * redraws the rows.
	 */
	private ArrayAdapter<String> mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.comments_list);
		commentcount = 0;
		commentTextList = new ArrayList<String>();
		commentSectionList = new ArrayList<String>();
		
		Intent intent = getIntent();
		
		
		// The caller must supply this extra, because the log call at the end of onCreate calls
		// toString on it.
		sbnEvaluation = (SBNErgoEvaluation)intent.getSerializableExtra("sbnEvaluation");
		
		
		results = (ListView) findViewById(android.R.id.list);
		results.setVisibility(View.VISIBLE);
		mAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, 
				commentTextList);
		
		
		results.setAdapter(mAdapter);
		if (intent.hasExtra("commentTextArray")){
			//get comments list from saved Array
			commentTextArray = intent.getStringArrayExtra("commentTextArray");
			// pull saved comments
			String commentsText = LocalData.getString(mContext, "commentsText", "");
			String commentsSections = LocalData.getString(mContext, "commentsSections", "");
			
			// The character class matches a single '|', so each '|' is a split point and "a||b"
			// gives "a", "", "b".
			List<String> comText = Arrays.asList(commentsText.split("[||]"));
			List<String> secText = Arrays.asList(commentsSections.split("[||]"));
			
			String[] comArr = comText.toArray(new String[0]);
			String[] secArr = secText.toArray(new String[0]);
			
			int i = 0;
			
			// Sections are taken by position from the saved string, so secArr needs at least as
			// many entries as commentTextArray or indexing past its end throws.
			for (String s : commentTextArray){
				commentTextList.add(s);
				commentSectionList.add(secArr[i]);
				mAdapter.notifyDataSetChanged();
				i++;
				this.commentcount++;
			}
			
		}
		
		
		Log.v("SBN Ergo", "Loaded eval: " + sbnEvaluation.toString());
		
		// Row taps open the delete dialog defined in listener.
		results.setOnItemClickListener(listener);
		
	}

	
	/**
	 * Side view opens Photo1Activity with code 0 and back view opens Photo2Activity with code 1;
	 * any other view is ignored.
	 */
	@Override
	public void onClick(View v) {
		// Handle click events from evaluations comments buttons
		if (v.getId() == R.id.photo_side_view) {
			//start side view photo activity and wait for result. 
			Intent i = new Intent(this, Photo1Activity.class);
	        startActivityForResult(i, PHOTO_SIDE);
		}  else if (v.getId() == R.id.photo_back_view){
			//start back view photo activty and wait for result. 
			Intent i = new Intent(this, Photo2Activity.class);
	        startActivityForResult(i, PHOTO_BACK);			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// PHOTO_SIDE and EVALUATION_COMMENTS are both 0, so new comments from CommentsSelector are
		// handled here, while PHOTO_BACK results (1) pass through unhandled.
		if (requestCode == PHOTO_SIDE && resultCode == RESULT_OK) {
			Log.v("SBN Ergo", "Landing, pre initial");
			Bundle extras = data.getExtras();
			Log.v("SBN Ergo", "Landing, get bundle");
			String commentText = extras.getString("commentText");
			String commentSection = extras.getString("commentSection");
			Log.v("SBN Ergo", "Landing, set string " + commentText);
			// commentText must be non-null; an empty string is not added, but the list is still
			// refreshed below.
			if (commentText.length() > 0 ){
				this.addComment(commentText, commentSection);
			}
			
			
			mAdapter.notifyDataSetChanged();
			
		}
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.comment_menu, menu);

	        super.onCreateOptionsMenu(menu);
	        // Returning true makes the inflated menu display.
	        return true;
	    }

	
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	// Every item other than add_new ends the screen through next, and true is returned for
	    	// all items.
	    	if (item.getItemId() == R.id.add_new) {
				// start a comments selector ..
				
				Intent i = new Intent(this, CommentsSelector.class);
				i.putExtra("sbnEvaluation", sbnEvaluation);
				startActivityForResult(i, EVALUATION_COMMENTS);

				
			}else{
				// return the comments to the caller
				next();			
			}
			return true;
	    }
	    
	    /**
	     * Returns the comments as display text, parallel lists and an array. With no comments,
	     * output stays "nothing yet" and commentTextArray is empty.
	     */
	    public void next(){
			String output = "nothing yet";
			if (!commentTextList.isEmpty()){
				
				
				
				output = "";
				
				String [] resultArr = new String [commentTextList.size()];
				
				for (String com : commentTextList){
					// With comments "a" and "b", output becomes "\nComment: a \n\nComment: b \n".
					output += "\nComment: " + com + " \n";
					
				}
				Log.v("SBN Ergonomics", "finished building basic string output" + output );
				int count  = 0;
				for (String g : commentTextList){
					resultArr[count] = g;
					count++;
				}
				
				commentTextArray = resultArr;
				
				Log.v("SBN Ergonomics", "Generated comments: " + output);
				// Index 0 exists here because this branch runs only when the list is non-empty.
				Log.v("SBN Ergonomics", "Generated array: " + commentTextArray[0]);
				
			} else {
				// all deleted: the comments this screen was opened with go back as none
				commentTextArray = new String[0];
			}
			
			
			Intent returnIntent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("commentText", output);
			//pass evaluation data back to the caller
			bundle.putSerializable("sbnEvaluation", sbnEvaluation);
			// Both lists go back together, so the caller gets texts and sections with matching
			// indexes.
			bundle.putStringArrayList("commentTextList", commentTextList);
			bundle.putStringArrayList("commentSectionList", commentSectionList);
			bundle.putStringArray("commentTextArray", commentTextArray);
			returnIntent.putExtras(bundle);
			
			// RESULT_OK is returned even when no comments remain.
			this.setResult(RESULT_OK, returnIntent);
			this.finish();
			
		}
	    
	    /**
	     * Does not refresh the adapter itself; onActivityResult calls notifyDataSetChanged after
	     * it.
	     */
	    public void addComment(String comment, String section){
	    	commentTextList.add(comment);
	    	commentSectionList.add(section);
	    	
	    }

	    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				// Copied into a final local so the dialog's button listener can use it after this
				// method returns.
				final int position = pos;
				
				AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
				builder1.setTitle("Delete this Comment?")
				
				
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                // User confirmed the deletion
		            	commentTextList.remove(position);
		            	// Removing the section at the same index keeps the two lists aligned
		            	// before the adapter is told to redraw.
		            	commentSectionList.remove(position);
				    	mAdapter.notifyDataSetChanged();
		                
		            }
		        })
		        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                // User cancelled the dialog
		            	dialog.dismiss();
		            	
		            }
		        });
				
				// Nothing changes until the user picks Delete; Cancel only closes the dialog.
				builder1.create().show();
				
			}
		};
	

}
