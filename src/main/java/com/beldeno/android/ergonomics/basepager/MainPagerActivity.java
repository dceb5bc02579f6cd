/*
 * Screen that pages through detail images. onCreate sets up the action bar, reads the start page
 * from the "position" extra, creates the adapter and starts RemoteDataTask. The task queries
 * "SPCInside" records off the main thread and fills this activity's name, file and bitmap lists.
 * Its onPostExecute then attaches the adapter to the pager and the indicator to the pager at the
 * start page. names() and addParseStrings run a separate asynchronous name lookup into
 * panelNameList and baseResultsList.
 */
package com.beldeno.android.ergonomics.basepager;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainPagerActivity extends BaseImagePagerActivity {
	
	private Context mContext;
	private int[] colors;
	/**
	 * These private fields hide the same-named fields of BaseImagePagerActivity; all code in this
	 * class reads and writes only these.
	 */
	private IntResPagerFragmentAdapter mAdapter;
	private ViewPager mPager;
	private UnderlinePageIndicator mIndicator;
	/**
	 * Start page from the intent; stays 0 when the intent has no extras.
	 */
	private int positionvalue;
	/**
	 * Starts empty so that size() in doInBackground works even when the query throws before
	 * replacing it.
	 */
	private List<ParseObject> parseResultList = new ArrayList<ParseObject>();
	
	ArrayList<String> panelNameList = new ArrayList<String>();
	
    private ArrayList<String> panelResultsList = new ArrayList<String>();
	private ArrayList<String> baseResultsList = new ArrayList<String>();
	private ArrayList<ParseFile> parseFileList = new ArrayList<ParseFile>();
	private ArrayList<ParseFile> parseLowFileList = new ArrayList<ParseFile>();
	private ArrayList<Bitmap> parseBitmapList = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> parseLowBitmapList = new ArrayList<Bitmap>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_underlines);
        // getActionBar returns null when the theme has no action bar, so the calls below need a
        // theme that provides one.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
		    positionvalue = extras.getInt("position");
		}
	   	mAdapter = new IntResPagerFragmentAdapter(getSupportFragmentManager());

        Random random = new Random();
		// Index 0 to 5 into the colour array below; nextInt(6) already stays in that range, and
		// every entry is the same colour.
		int select = random.nextInt(6);
		select %= 6;
        RemoteDataTask loadTask = new RemoteDataTask();
		// execute returns at once, so the lists logged below are still empty here.
		loadTask.execute();

		Log.v("TrinityTour Parse", "Retrieved list from Parse");
		Log.v("TrinityTour Parse", "After FX, BaselineResults size is: "+baseResultsList.size());
		ArrayList<String> results = panelResultsList;
		Log.v("TrinityTour Parse", "After FX, new List size is: "+results.size());
		Log.v("TrinityTour Parse", "Assigned list from Parse");
		
        // Looked up after execute is called. onPostExecute runs on the main thread, which is busy
        // until onCreate returns, so these fields are set before it uses them.
        mPager = (ViewPager)findViewById(R.id.pager);

        mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        mIndicator.setSelectedColor(getResources().getColor(new int[]{R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue}[select]));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        onBackPressed();
        return true;
    }
    
    //-------------------------------------------------------------------------------
 	//REMOTE DATA METHODS - PARSE
    
    
 	/**
 	 * AsyncTask started from onCreate that loads the stored panel objects and their images,
 	 * then attaches the adapter and the indicator to the pager.
 	 */
 	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reads only from the local datastore, in ascending priority. find() blocks, which
				// is why it runs in doInBackground. The app leaves the datastore off, so
				// fromLocalDatastore throws IllegalStateException and the list stays empty.
				ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
				query.orderByAscending("priority");
					query.fromLocalDatastore();
					parseResultList = query.find();
			} catch (com.parse.ParseException | IllegalStateException e) {
				e.printStackTrace();
			}
			// The records' files are read and decoded here too, off the main thread, since
			// getData() blocks on the file.
			int size = parseResultList.size();
			// With no records the lists stay empty, but onPostExecute still attaches the adapter.
			if (size==0) {
				Log.v("TrinityTour Parse", "AsyncTask returned empty results");
			} else {
				 			// Pins the fetched objects to the local datastore asynchronously; the
				 			// loop below does not wait for it.
				 			ParseObject.pinAllInBackground(parseResultList);
			        		// Each record's name and both file references are always added, but
			        		// its bitmaps are added only when both files load. The bitmap lists
			        		// can therefore be shorter than the name and file lists, and their
			        		// indices need not line up.
			        		for (ParseObject asset : parseResultList) {
 					        	String title = asset.getString("name");
 					        	ParseFile useImage2x = asset.getParseFile("detailImage2x");
 					        	ParseFile useLowImage = asset.getParseFile("detailImage");
 					        	Log.v("TrinityTour Parse", "Got this ParseObject: "+title);
 					        	panelResultsList.add(title);
 					        	byte[] imageBytes2x = null;
 					        	byte[] imageBytesLow = null;
 					        	Bitmap bitmap2x, bitmapLow;
			        			Log.v("TrinityTour Bitmaps", "Initialized blank bitmap");
 					        	try {
 					        		imageBytes2x = useImage2x.getData();
 					        		imageBytesLow = useLowImage.getData();
				        			Log.v("TrinityTour Bitmaps", "Pushed ParseFile onto bitmap");
 					        	} catch (com.parse.ParseException e) {
				        			Log.v("TrinityTour Bitmaps", "Failed to push ParseFile onto bitmap");
 				        			imageBytes2x = null;
 				        			imageBytesLow = null;
 									e.printStackTrace();
 								}
 					        	if (imageBytes2x!=null&&imageBytesLow!=null) {
 					        		int length2x = imageBytes2x.length;
 					        		Log.v("TrinityTour Bitmaps", "Managed to generate bitmap, length is "+length2x);
 					        		bitmap2x = BitmapFactory.decodeByteArray(imageBytes2x, 0, length2x);
 					        		parseBitmapList.add(bitmap2x);
 					        		Log.v("TrinityTour Bitmaps", "Added bitmap to list "+length2x);
 					        		int lengthLow = imageBytesLow.length;
 					        		Log.v("TrinityTour Bitmaps", "Managed to generate low bitmap, length is "+length2x);
 					        		bitmapLow = BitmapFactory.decodeByteArray(imageBytesLow, 0, lengthLow);
 					        		parseLowBitmapList.add(bitmapLow);
 					        		Log.v("TrinityTour Bitmaps", "Added low bitmap to list "+lengthLow);
 					        	} else {
 					        		Log.v("TrinityTour Bitmaps", "Failed to generate bitmap");
 					        	}

			        			parseFileList.add(useImage2x);
 				        		parseLowFileList.add(useLowImage);
 				        	}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
	
			Log.v("TrinityTour Parse", "After execute, new List size is: "+panelResultsList.size());
			// The page count still comes from IMAGES, because the bitmaps collected in
			// doInBackground are not handed to the adapter.
			mPager.setAdapter(mAdapter);

	        mIndicator.setViewPager(mPager);
	        // Moves to the page from the intent extra, or to page 0 when there was none.
	        mIndicator.setCurrentItem(positionvalue);
		}
 		
 	}
 	
 	/**
 	 * Starts a background query and returns panelNameList at once, before the callback runs. The
 	 * callback writes into baseResultsList, not panelNameList, so the list returned holds only
 	 * what it already had. Both null tests check the same reference.
 	 */
 	public ArrayList<String> names() {
	 	ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
	 	query.orderByAscending("priority");
	   	// findInBackground runs the query off the main thread and calls done on the main thread,
	   	// with e null on success.
	   	query.findInBackground(new FindCallback<ParseObject>() {
				
	     	@Override
	     	public void done(List<ParseObject> result, ParseException e) {
	     		if (e == null) {
		        	addParseStrings(result);
		        } else {
		        	Log.v("TrinityTour Parse", "Epic Fail! ");
		        }
		    }

		});
	 	ArrayList<String> results = panelNameList;
	 	if (results!=null && panelNameList!=null) {
		 		  Log.v("TrinityTour Parse", "Added results to the result list");
		 		  Log.v("TrinityTour Parse", "Inside Parse callback, Names size is: "+baseResultsList.size());
	 	} else {
	 		panelNameList.add("Oops, error!");
	 		Log.v("TrinityTour Parse", "Failed to add anything to the result list");
	 		results = panelNameList;
	 	}
	 	return results;
 	}
 	
 	/**
 	 * Appends to whichever list baseResultsList refers to at the moment of the call.
 	 */
 	public void addName(String adder) {
 		baseResultsList.add(adder);
 	}
 	
	/**
	 * Each name goes into a new list rs and also, through addName, into the current
	 * baseResultsList; the assignment below then swaps in rs. For example, with an old list [a]
	 * and records named b and c, the old list becomes [a, b, c] and baseResultsList ends as [b,
	 * c].
	 */
	public void addParseStrings(List<ParseObject> objects) {
		ArrayList<String> rs = new ArrayList<String>();
		for (ParseObject object : objects) {
        	String title = object.getString("name");

        	Log.v("TrinityTour Parse", "Got this ParseObject: "+title);
        	rs.add(title);
        	addName(title);
        	Log.v("TrinityTour Parse", "Added "+title+" to list");
        }
		Log.v("TrinityTour Parse", "Inside FX, BaselineResults size is: "+rs.size());
		baseResultsList = rs;
		Log.v("TrinityTour Parse", "Inside FX, BaselineResults size is: "+baseResultsList.size());
		
		Log.v("TrinityTour Parse", "Inside FX, BaselineResults size is: "+baseResultsList.size());
	}
    
}
