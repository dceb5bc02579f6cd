/*
 * Shows a swipeable pager of fixed images from CONSTANTS.GLANCE_IMAGES under the title Ergo Tips,
 * opening on the page given by the "position" extra. onCreate builds the adapter, buttons and
 * indicator listener, then starts RemoteDataTask. Its background step runs a blocking Parse query
 * on the SPCInside class. Its onPostExecute, back on the main thread, attaches the images, adapter
 * and indicator. The prev and next image buttons move the pager one page at a time, and the page
 * listener hides next on the last page, while names and addParseStrings form a separate callback
 * path that gathers each object's name field into baseResultsList.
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
import android.view.View;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.baserespager.BaseImagePagerActivity;
import com.beldeno.android.ergonomics.baserespager.PagerFragmentAdapter;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.beldeno.android.ergonomics.util.Utils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AtAGlanceActivity extends BaseImagePagerActivity {
	
	ArrayList<String> panelNameList=new ArrayList<String>();
	private ViewPager mPager;
	private PagerFragmentAdapter mAdapter;
	private UnderlinePageIndicator mIndicator;
	private ImageView btn_next,btn_prev;
	/**
	 * Set once in onCreate from the intent extras and read in onPostExecute; Bundle.getInt gives 0
	 * when the key is missing.
	 */
	private int positionvalue;
	private int[] colors;
	private Context mContext;
	private ArrayList<String> panelResultsList = new ArrayList<String>();
	/**
	 * Fed by the callback path; addParseStrings replaces this list wholesale, so it ends up
	 * holding only the latest query's names in priority order.
	 */
	private ArrayList<String> baseResultsList = new ArrayList<String>();
	private ArrayList<ParseFile> parseFileList=new ArrayList<ParseFile>();
	private ArrayList<ParseFile> parseLowFileList=new ArrayList<ParseFile>();
	private ArrayList<Bitmap> parseBitmapList=new ArrayList<Bitmap>();
	private ArrayList<Bitmap> parseLowBitmapList=new ArrayList<Bitmap>();
	/**
	 * Seventeen drawable ids, egstretch_201 through egstretch_217 in ascending order.
	 */
	protected static final int[] ICONS = new int[] {
		R.drawable.egstretch_201, R.drawable.egstretch_202, R.drawable.egstretch_203,
		R.drawable.egstretch_204, R.drawable.egstretch_205, R.drawable.egstretch_206,
		R.drawable.egstretch_207,R.drawable.egstretch_208,R.drawable.egstretch_209,
		R.drawable.egstretch_210,R.drawable.egstretch_211,R.drawable.egstretch_212,
		R.drawable.egstretch_213,R.drawable.egstretch_214,R.drawable.egstretch_215,
		R.drawable.egstretch_216,R.drawable.egstretch_217};

	/**
	 * Assigned only by RemoteDataTask on its worker thread; when the query throws, the catch
	 * leaves it as it was, which is null on the first run.
	 */
	private List<ParseObject> parseResultList;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.base_viewpager);
		    ActionBar bar = getActionBar();
		    bar.setDisplayUseLogoEnabled(true);
	        bar.setLogo(R.drawable.nav_left);
		    bar.setHomeButtonEnabled(true);
		    bar.setTitle("Ergo Tips");
		    mContext = this;
		        
		    // getExtras returns null when the intent carries no extras, so this check keeps
		    // positionvalue at its default 0.
		    Bundle b = getIntent().getExtras();
		    if(b != null) 
		    	positionvalue = b.getInt("position");
		        
		    // The adapter is created before the task starts because onPostExecute and the next
		    // button's page count both use mAdapter.
		    mAdapter=new PagerFragmentAdapter(getSupportFragmentManager());
		       
		    btn_prev = (ImageView) findViewById(R.id.nav_left);
		    btn_next = (ImageView) findViewById(R.id.nav_right);
		    Random randomGenerator = new Random();
		    // nextInt(6) already yields 0 to 5, so the modulo leaves the value unchanged; the
		    // result indexes the six-entry background array.
		    int randomInt = randomGenerator.nextInt(6);
		    randomInt=randomInt%6;
				    
		    // All six entries are the same color, so whichever index is drawn, the indicator gets
		    // sbn_blue.
		    int[] background={R.color.sbn_blue, R.color.sbn_blue,R.color.sbn_blue,R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue};
		       
		    // The task starts before mPager and mIndicator are looked up. This works because
		    // onPostExecute is posted to the main thread and cannot run until onCreate has
		    // returned.
		    new RemoteDataTask().execute();
		                
		    Log.v("TrinityTour Parse","Retrieved list from Parse");
		            
		    // These run right after execute, before the task has finished, so they log the list
		    // sizes as they stand at that moment.
		    Log.v("TrinityTour Parse","After FX, BaselineResults size is: "+baseResultsList.size());
		    Log.v("TrinityTour Parse","After FX, new List size is: "+panelResultsList.size());
		                
		    Log.v("TrinityTour Parse","Assigned list from Parse");
		    mPager = (ViewPager)findViewById(R.id.pager);
		    mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		    mIndicator.setSelectedColor(getResources().getColor(background[randomInt]));
		   
		    btn_prev.setOnClickListener(new View.OnClickListener() {
		                     
		    	@Override
		        public void onClick(View v) {
		        	int pos=mPager.getCurrentItem();
		            // Steps back only when not already on page 0; the true flag asks the pager to
		            // animate the scroll.
		            if(pos>0)
		            	mPager.setCurrentItem(pos-1,true);
		        }
		    });
		        
		    btn_next.setOnClickListener(new View.OnClickListener() {
		                     
		    	@Override
		        public void onClick(View v) {
		        	int pos=mPager.getCurrentItem();
		            int count=mAdapter.getCount();
		            Log.v("SBN Ergo", "Count is "+count);
		            Log.v("SBN Ergo", "Current is "+pos);
		            // Steps forward only below the last index: with 5 pages, pos 3 moves to 4 and
		            // pos 4 stays.
		            if(pos<count-1)
		            	mPager.setCurrentItem(pos+1,true);
		        }
		    });
		    
		    btn_prev.setOnTouchListener(UiUtils.buttonPress);
		    btn_next.setOnTouchListener(UiUtils.buttonPress);
		   
		    mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		                     
		    	@Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		                         
		        }
		                 
		        @Override
		        public void onPageSelected(int pos) {
		               
		            int count=mAdapter.getCount();
		            Utils.sbnLog("SBN Ergo", "Selected page: "+pos);
		            btn_next=(ImageView)findViewById(R.id.nav_right);
		            // Positions are zero-based, so with count 5 the last page is pos 4, where
		            // pos+1 equals count; INVISIBLE keeps the button's layout space.
		            if (pos+1 == count){
		                //Hide the next button on the last page
		            	btn_next.setVisibility(View.INVISIBLE);
		            } else {
		        		//Show it otherwise
		            	btn_next.setVisibility(View.VISIBLE);
		            }
		        }
		                 
		        @Override
		        public void onPageScrollStateChanged(int arg0) {
		                         
		        }
		    });
	}
	
	
	  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    // The home logo closes the activity and any other item goes through back handling; true is
	    // returned either way, so the item always counts as handled.
	    if (menuItem.getItemId() == android.R.id.home) {	        
		    finish();

		} else{
			onBackPressed();
	    }
	          
	    return true;
		}
	   
	
	
	public ArrayList<String> names(){
		 		 
		// The query runs asynchronously and the method returns at once, so the list it returns
		// holds nothing from this query; the names only arrive later in done.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
		query.orderByAscending("priority");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseObjects, ParseException e) {
				if(e==null){
			
					// Only a null exception counts as success; on failure nothing is stored and a
					// log line is the only trace.
					addParseStrings(parseObjects);
					}
				else{Log.v("TrinityTour Parse", "Epic Fail! ");}
			}
			});
		 if((panelNameList==null)||(panelNameList==null)){panelNameList.add("Oops, error!");
		 						  Log.v("TrinityTour Parse","Failed to add anything to the result list");
		                       }
		 else {
			 Log.v("TrinityTour Parse","Added results to the result list");
			 Log.v( "TrinityTour Parse", "Inside Parse callback, Names size is: "+baseResultsList.size());
		 }
		 return panelNameList;
	}	

	public void addName(String adder){		
			baseResultsList.add(adder);
	}
	
	/**
	 * Each name goes both into resultList and, through addName, into the current baseResultsList;
	 * the final assignment then swaps in resultList. Example: base [a] with objects x and y
	 * becomes [a, x, y] in the loop, then just [x, y].
	 */
	public void addParseStrings(List<ParseObject> parseObjects){
		 ArrayList<String> resultList=new ArrayList<String>();
					
		for(ParseObject parseObject : parseObjects){			
			
			// getString gives null when the object has no string under "name", and that null is
			// added to both lists as it is.
			String name= parseObject.getString("name");
			
					
				Log.v("TrinityTour Parse","Got this ParseObject: "+name);		
				
				resultList.add(name);
				addName(name);
				Log.v("TrinityTour Parse", "Added "+name+ " to list");					
				
			} 
		 
		  Log.v("TrinityTour Parse","Inside FX, BaselineResults size is: "+resultList.size());
		 
		baseResultsList=resultList;
		  Log.v("TrinityTour Parse","Inside FX, BaselineResults size is: "+baseResultsList.size());
		  Log.v("TrinityTour Parse","Inside FX, BaselineResults size is: "+baseResultsList.size());
	} 	
	
	/**
	 * Runs the SPCInside query off the main thread, then builds the pager on the main thread
	 * whether or not the query succeeded.
	 */
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Load the "SPCInside" entries from the local datastore
				ParseQuery<ParseObject> query = ParseQuery
						.getQuery("SPCInside");
				query.orderByAscending("priority");				
				// This reads only the on-device datastore. find() blocks, which is why it runs in
				// doInBackground. The app leaves the datastore off (its cache policies need it off),
				// so fromLocalDatastore throws IllegalStateException, caught below like a failed read.
				query.fromLocalDatastore();
				parseResultList = query.find();				
			} catch (ParseException | IllegalStateException e) {
				e.printStackTrace();
			}
		
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			
			Log.v("TrinityTour Parse","AsyncTask returned empty results");
			for (int ICON : ICONS){
			}
			Log.v("SBN Ergo", "After execute, new List size is: "+panelResultsList.size());
			// The pages come from the fixed GLANCE_IMAGES set, not from parseResultList.
			mAdapter.setImages(CONSTANTS.GLANCE_IMAGES);
			mPager.setAdapter(mAdapter);
			// setViewPager follows setAdapter because the indicator library refuses a pager that
			// has no adapter yet.
			mIndicator.setViewPager(mPager);
			// Opens on the page of the "position" extra, page 0 without it.
			mIndicator.setCurrentItem(positionvalue);
			
			}
		}
	
}
