/*
 * Shows a pager of stretch screens with an underline indicator, opening at the page given by the
 * "position" extra. onCreate sets up the action bar and the adapter, starts RemoteDataTask to read
 * SPCInside objects from the Parse local datastore in priority order, and then finds the pager and
 * indicator views. The task's onPostExecute runs on the UI thread after onCreate has returned, and
 * it attaches the adapter and the indicator. A separate path, names and addParseStrings, fetches
 * the same SPCInside rows from the network and keeps their name fields in baseResultsList.
 */
package com.beldeno.android.ergonomics.pager.stretch;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.basepager.IntResBaseImagePagerActivity;
import com.beldeno.android.ergonomics.basepager.IntResPagerFragmentAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StretchActivity2 extends IntResBaseImagePagerActivity {

	/**
	 * Seventeen stretch drawable ids, egstretch_201 through egstretch_217, in page order.
	 */
	protected static final int[] ICONS = new int[] { R.drawable.egstretch_201,
			R.drawable.egstretch_202, R.drawable.egstretch_203, R.drawable.egstretch_204,
			R.drawable.egstretch_205, R.drawable.egstretch_206, R.drawable.egstretch_207,
			R.drawable.egstretch_208, R.drawable.egstretch_209, R.drawable.egstretch_210,
			R.drawable.egstretch_211, R.drawable.egstretch_212, R.drawable.egstretch_213,
			R.drawable.egstretch_214, R.drawable.egstretch_215, R.drawable.egstretch_216,
			R.drawable.egstretch_217 };

	ArrayList<String> panelNameList = new ArrayList<String>();
	private ArrayList<String> panelResultsList = new ArrayList<String>();
	private ArrayList<String> baseResultsList = new ArrayList<String>();
	private ArrayList<ParseFile> parseFileList = new ArrayList<ParseFile>();
	private ArrayList<ParseFile> parseLowFileList = new ArrayList<ParseFile>();
	private ArrayList<Bitmap> parseBitmapList = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> parseLowBitmapList = new ArrayList<Bitmap>();
	/**
	 * Page the indicator selects once the pager is attached; stays 0 when the intent has no extras
	 * or no "position" int.
	 */
	private int positionvalue;
	private IntResPagerFragmentAdapter mAdapter;
	private ViewPager mPager;
	private UnderlinePageIndicator mIndicator;
	private List<ParseObject> parseResultList;
	private Context mContext;
	private int[] colors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_underlines);

		final ActionBar actionBar = getActionBar();

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		mContext = this;

		Bundle extras;
		extras = getIntent().getExtras();
		// getExtras returns null when the starting intent carried no extras, so positionvalue then
		// keeps its default of 0.
		if (extras != null) {
			positionvalue = extras.getInt("position");
		}

		mAdapter = new IntResPagerFragmentAdapter(getSupportFragmentManager());

		Random r = new Random();
		// nextInt(6) yields 0 to 5, so select is always a valid index into the six-entry
		// indicatorColors array below.
		int select = r.nextInt(6);
		select %= 6;

		// execute returns at once and onPostExecute is queued to the UI thread, so it cannot run
		// before this method has assigned mPager and mIndicator below.
		new RemoteDataTask().execute();
		Log.v("TrinityTour Parse", "Retrieved list from Parse");
		
		Log.v("TrinityTour Parse", "After FX, BaselineResults size is: " + baseResultsList.size());
		Log.v("TrinityTour Parse", "After FX, new List size is: " + panelResultsList.size());
		
		Log.v("TrinityTour Parse", "Assigned list from Parse");

		mPager = (ViewPager) findViewById(R.id.pager);

		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		// All six entries are the same color, so whichever index select picks, the selected color
		// is sbn_blue.
		int[] indicatorColors = new int[] { R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue,
				R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue };
		int colorRes = 0;
		colorRes = indicatorColors[select];
		mIndicator.setSelectedColor(this.getResources().getColor(colorRes));
	}

	/**
	 * Every menu item, including the home-as-up button enabled in onCreate, acts as Back and is
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.onBackPressed();
		return true;
	}
	
	/**
	 * Starts a network query of SPCInside ordered by ascending priority; findInBackground returns
	 * at once, and its callback later passes the results to addParseStrings on success and only
	 * logs on a ParseException.
	 */
	public ArrayList<String> names () {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
		query.orderByAscending("priority");
		query.findInBackground(new FindCallback<ParseObject>() {
		@Override
		public void done(List<ParseObject> parseObjects, ParseException e) {
			if (e == null) {
				addParseStrings(parseObjects);
				} else {
					Log.v("TrinityTour Parse", "Epic Fail! ");
				}
			}
		});
		if (panelNameList != null) {
			Log.v("TrinityTour Parse", "Added results to the result list");
			Log.v("TrinityTour Parse", "Inside Parse callback, Names size is: " + baseResultsList.size());
		} else {
			panelNameList.add("Oops, error!");
			Log.v("TrinityTour Parse", "Failed to add anything to the result list");
		}
		return panelNameList;
	}
	
	
	public void addName(String adder) {
		baseResultsList.add(adder);
	}
	
	/**
	 * Collects each object's name field in query order into a fresh list, and through addName into
	 * baseResultsList, then replaces baseResultsList with the fresh list. Example: if
	 * baseResultsList holds [a] and the objects are named x and y, the list grows to [a, x, y]
	 * during the loop and ends as [x, y].
	 */
	public void addParseStrings (List<ParseObject> parseObjects) {
		ArrayList<String> newList = new ArrayList<String>();
		for (ParseObject parseObject : parseObjects) {
			String value = parseObject.getString("name");
			Log.v("TrinityTour Parse", "Got this ParseObject: " + value);
			newList.add(value);
			addName(value);
			Log.v("TrinityTour Parse", "Added " + value + " to list");
		}
		
		Log.v("TrinityTour Parse", "Inside FX, BaselineResults size is: " + newList.size());
		baseResultsList = newList;
		Log.v("TrinityTour Parse", "Inside FX, BaselineResults size is: " + baseResultsList.size());
		Log.v("TrinityTour Parse", "Inside FX, BaselineResults size is: " + baseResultsList.size());
	}
	
	/**
	 * Reads only from the local datastore. On a ParseException, or the IllegalStateException of the
	 * datastore the app leaves off, parseResultList keeps its earlier value, which is null on the
	 * first run.
	 */
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * find blocks until the datastore answers, so it runs here on the worker thread rather
		 * than on the UI thread.
		 */
		@Override
	     protected Void doInBackground(Void... params) {
	         // Query the local datastore and keep the list of parse objects
	         try {
	        	 ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
	    		 query.orderByAscending("priority");
	    		 // Restricts the query to objects pinned on the device, so no network request is
	    		 // made.
	    		 query.fromLocalDatastore();
	    		 
	             parseResultList = query.find();
	         
	         } catch (ParseException | IllegalStateException e) {
	             e.printStackTrace();
	         }
	         return null;
	     }

	     /**
	      * Runs on the UI thread after doInBackground whether or not the query succeeded, so the
	      * pager is attached in both cases.
	      */
	     @Override
	     protected void onPostExecute(Void result) {
	    	 Log.v("TrinityTour Parse", "AsyncTask returned empty results");
	    	 
	    	 int[] icons = ICONS;
	    	    for (int i : icons) {
	    	    }
	    	    
	    	 Log.v("SBN Ergo", "After execute, new List size is: " + panelResultsList.size());
	    	 
	    	 	// The adapter must be set before setViewPager, because the indicator requires the
	    	 	// pager to have an adapter when it is attached.
	    	 	mPager.setAdapter(mAdapter);
	    	 	mIndicator.setViewPager(mPager);
	    	 	mIndicator.setCurrentItem(positionvalue);
	     }				
	
	}
}
