/*
 * Shows a swipeable series of measurement pages, one per entry of the measurement_questions string
 * array. Each page has an image, a question and a numeric field, and writes what is typed into the
 * shared static ANSWERS array. onCreate reads the procedure and evaluation from the starting
 * intent, sizes ANSWERS to the questions and starts RemoteDataTask. That task's onPostExecute
 * gives the adapter its images, questions and answers, then attaches the pager and indicator; the
 * adapter must have all three before it is attached, since getItem indexes them. Choosing a menu
 * item runs next(), which puts the answers into the evaluation and returns RESULT_OK with the
 * procedure, the evaluation and the measurements.
 */
package com.beldeno.android.ergonomics.pager.evaluation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.baseinputpager.BaseImagePagerActivity;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNProcedure;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ErgoMeasurementsActivity extends BaseImagePagerActivity {
 
	private PagerFragmentAdapter mAdapter;
	private ViewPager mPager;
	private UnderlinePageIndicator mIndicator;
	private int[] colors;

	private ImageView btn_next;
	private ImageView btn_prev;


	private Context mContext;
	/**
	 * The page picked once the adapter is attached. It comes from the "position" extra and is 0
	 * when there are no extras or no such key, since getInt defaults to 0.
	 */
	private int positionvalue;

	/**
	 * Both arrive as serializable intent extras. next() sends both back in the result, with the
	 * evaluation's measurements set.
	 */
	private SBNProcedure sbnProcedure;
	private SBNErgoEvaluation sbnEvaluation;
	
	
	ArrayList<String> panelNameList = new ArrayList<String>();
	private ArrayList<String> panelResultsList = new ArrayList<String>();
	private ArrayList<String> baseResultsList = new ArrayList<String>();
	private ArrayList<ParseFile> parseFileList = new ArrayList<ParseFile>();
	private ArrayList<ParseFile> parseLowFileList = new ArrayList<ParseFile>();
	private ArrayList<Bitmap> parseBitmapList = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> parseLowBitmapList = new ArrayList<Bitmap>();
	private List<ParseObject> parseResultList;
	/**
	 * One entry per page. Its length sets the size of ANSWERS, and through setAnswers the
	 * adapter's page count.
	 */
	protected String[] QUESTIONS;
	// Arrays for images on page - modify
	protected static final int[] ICONS = 
		new int[] {
		R.drawable.egstretch_201,
		R.drawable.egstretch_202,
        R.drawable.egstretch_203,
        R.drawable.egstretch_204,
        R.drawable.egstretch_205,
        R.drawable.egstretch_206,	
        R.drawable.egstretch_207,
        R.drawable.egstretch_208,
        R.drawable.egstretch_209,
        R.drawable.egstretch_210,
        R.drawable.egstretch_211,
        R.drawable.egstretch_212,
        R.drawable.egstretch_213,
        R.drawable.egstretch_214,
        R.drawable.egstretch_215,
        R.drawable.egstretch_216,
        R.drawable.egstretch_217        
		};

	/**
	 * Static, so the static PagerFragment pages can write here through setAnswer without a
	 * reference to the activity. Index i holds the answer for page i, whose mQuestionNumber is
	 * i+1. onCreate replaces the array each time the activity is made, and after setAnswers the
	 * adapter holds this same array object.
	 */
	static String[] ANSWERS;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_viewpager);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle("Measurements");
		
		Intent intent = getIntent();
		// Neither extra is checked for null. sbnEvaluation must be present, because its toString
		// is called on the next line.
		sbnProcedure = (SBNProcedure) intent.getSerializableExtra("sbnProcedure");
    	sbnEvaluation = (SBNErgoEvaluation) intent.getSerializableExtra("sbnEvaluation");
    	Log.v("SBN Ergo", "Loaded eval: "+sbnEvaluation.toString());
        QUESTIONS = this.getResources().getStringArray(R.array.measurement_questions);
        // Every answer starts as "" rather than null. A page left empty therefore yields "" in the
        // result, and et.setText always gets a string.
        ANSWERS = new String[QUESTIONS.length];
    	for(int i=0;i<ANSWERS.length;i++){
    		ANSWERS[i] = "";
    	}
    	// A screen brought back (rotation, a restored process) keeps the answers it had.
    	if (savedInstanceState != null && savedInstanceState.containsKey("answers")) {
    		ANSWERS = savedInstanceState.getStringArray("answers");
    	}
		
    	mContext = this;
    	
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
             positionvalue = extras.getInt("position");
        }

        // The adapter has no images, questions or answers yet. RemoteDataTask.onPostExecute sets
        // them before the pager receives it.
        mAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
		btn_prev = (ImageView) findViewById(R.id.nav_left);
		btn_next = (ImageView) findViewById(R.id.nav_right);
		
		Random random = new Random();
		int r = random.nextInt(6);
		int colorIndex = r % 6;

        // The task's onPostExecute is posted to the main thread, so it runs only after onCreate
        // returns. mPager and mIndicator, looked up below, are set by then.
        new RemoteDataTask().execute();

        Log.v("TrinityTour Parse", "Retrieved list from Parse");
        Log.v("TrinityTour Parse", "After FX, BaselineResults size is: " + baseResultsList.size());
        Log.v("TrinityTour Parse", "After FX, new List size is: " + panelResultsList.size());

        Log.v("TrinityTour Parse", "Assigned list from Parse");


		mPager = (ViewPager) findViewById(R.id.pager);

        mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		int[] array = new int[] {
				R.color.sbn_blue,
				R.color.sbn_blue,
				R.color.sbn_blue,
				R.color.sbn_blue,
				R.color.sbn_blue,
				R.color.sbn_blue
		};
        mIndicator.setSelectedColor(this.getResources().getColor(array[colorIndex]));

    	btn_prev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int current = mPager.getCurrentItem();
				
				// On the first page (current is 0) the tap does nothing.
				if(current>0){
					mPager.setCurrentItem(current-1, true);
				}
			}
		});
    	
    	btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int current = mPager.getCurrentItem();
				int count = mAdapter.getCount();
				Log.v("SBN Ergo", "Count is "+count);
				Log.v("SBN Ergo", "Current is "+current);

				// Example: with 17 pages the last index is 16. A tap on page 16 does nothing; a
				// tap on page 15 moves to 16.
				if(current<(count-1)){
					mPager.setCurrentItem(current+1, true);
				}
			}
		});
		
		btn_prev.setOnTouchListener(UiUtils.buttonPress);
	
		btn_next.setOnTouchListener(UiUtils.buttonPress);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "answers", the key onCreate checks before putting the array back into
        // ANSWERS.
        outState.putStringArray("answers", ANSWERS);
    }

   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_save_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every item saves and leaves through next(). That includes the home button, which
    	// setDisplayHomeAsUpEnabled routes to this method.
    	next();
    	return true;
    }
	
	public void next(){
		
		String[] results = ANSWERS;
		String[] outputStrArr = new String[QUESTIONS.length];
		
		// The returned measurements are what the pages typed into ANSWERS ("" for a page left
		// empty). The loop runs over ANSWERS, which onCreate sized to QUESTIONS.length, so it
		// fills outputStrArr exactly.
		for (int i = 0; i < results.length; i++) {
			String fieldname = "measurement-"+(i+1);
			outputStrArr[i] = results[i];
			Log.v("SBN Ergo", "Added *final* output questions, item is "+fieldname+" value: "+outputStrArr[i]);
		} 
		// The copied array goes into the evaluation here, and the same array is also put into the
		// result under "measurements".
		sbnEvaluation.setMeasurements(outputStrArr);
		Log.v("SBN Ergo", "Set measurements in object, length: "+outputStrArr.length );
		mAdapter.setAnswers(ANSWERS);
		
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("sbnProcedure", sbnProcedure);
		b.putSerializable("sbnEvaluation", sbnEvaluation);
		b.putStringArray("measurements", outputStrArr);
		returnIntent.putExtras(b);
		// The caller receives RESULT_OK and these extras once finish() closes the screen.
		// sbnProcedure goes back unchanged by this screen.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	/**
	 * Stores an answer by 0-based index. position must be below ANSWERS.length, or the write
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void setAnswer(String answer, int position) {
		ANSWERS[position] = answer;
	}
	
	 /**
	  * One page. Its values live in plain fields, not fragment arguments, so they survive
	  * recreation only through onSaveInstanceState and the matching keys read in onCreate.
	  */
	 public static final class PagerFragment extends Fragment {
		 
	    	private static final String KEY_CONTENT = "PagerFragment:Content";
	    	
	    	private int mContent = 0;
	    	private String mQuestion = "";
	    	String mAnswer = "";
	    	int mQuestionNumber;
	    	ImageView iv;
	    	TextView tv;
	    	LinearLayout ll;
	    	private ScrollView scv;
	    	private EditText et;
	    	private int mQuestionType = 0;
	    	public static PagerFragment newInstance(int content) {
	            PagerFragment fragment = new PagerFragment();
	               
	            StringBuilder builder = new StringBuilder();
	            for (int i = 0; i < 20; i++) {
	                builder.append(content).append(" ");
	            }
	            builder.deleteCharAt(builder.length() - 1);

	            fragment.mContent = content;; 
	            
	            return fragment;
	        }
	    	
	 
	        /**
	         * content is the drawable resource shown and answer is the text the field starts with.
	         * questionnumber is the 1-based page number, used to pick the ANSWERS slot.
	         */
	        public static PagerFragment newInstance(int content, String question, String answer, int questiontype, int questionnumber) {
	            PagerFragment fragment = new PagerFragment();
	               
	            StringBuilder builder = new StringBuilder();
	            for (int i = 0; i < 20; i++) {
	                builder.append(content).append(" ");
	            }
	            builder.deleteCharAt(builder.length() - 1);

	            fragment.mContent = content;; 
	            fragment.mQuestion = question;
	            fragment.mAnswer = answer;
	            fragment.mQuestionType = questiontype;
	            fragment.mQuestionNumber = questionnumber;
	            
	            return fragment;
	        }
	        
	        @Override
	        public void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            // A page that the fragment manager brings back (rotation, a restored process) is
	            // made through the empty constructor, so its values come from the state saved below.
	            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
	                mContent = savedInstanceState.getInt(KEY_CONTENT);
	                mQuestion = savedInstanceState.getString("PagerFragment:Question");
	                mAnswer = savedInstanceState.getString("PagerFragment:Answer");
	                mQuestionType = savedInstanceState.getInt("PagerFragment:QuestionType");
	                mQuestionNumber = savedInstanceState.getInt("PagerFragment:QuestionNumber");
	            }
	        }

	        @Override
	        public void onSaveInstanceState(Bundle outState) {
	            super.onSaveInstanceState(outState);
	            // Each key written here is read back in onCreate. KEY_CONTENT is the key onCreate
	            // tests, so it must stay among those written.
	            outState.putInt(KEY_CONTENT, mContent);
	            outState.putString("PagerFragment:Question", mQuestion);
	            outState.putString("PagerFragment:Answer", mAnswer);
	            outState.putInt("PagerFragment:QuestionType", mQuestionType);
	            outState.putInt("PagerFragment:QuestionNumber", mQuestionNumber);
	        }
	        
	        // mQuestionNumber is 1-based, the answers array is 0-based
	        public TextView.OnEditorActionListener entryListener =  new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            	Log.v("SBN Ergo", "Fragment, triggered editor action: "+mQuestionNumber +": "+v.getText().toString());
            		mAnswer = v.getText().toString();
	            	ANSWERS[mQuestionNumber - 1] = v.getText().toString();
            		setAnswer(v.getText().toString(), mQuestionNumber - 1);
	     
	            	  // Returning false leaves the action unconsumed, so the editor's default
	            	  // handling still runs.
	            	  return false;
	            }
	        };
	        
	 
	        @Override
	        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        	// Builds the page in code: image, question and field stacked in a vertical
	        	// LinearLayout inside a ScrollView, so a page taller than the screen can scroll.
	        	iv = new ImageView(getActivity());
	            iv.setImageResource(mContent);
	            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            iv.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT));
	            iv.setPadding(20, 20, 20, 20);
	            
	            tv = new TextView(getActivity());
	            tv.setGravity(Gravity.LEFT);
	            tv.setText(mQuestion);
	            tv.setTextColor(getResources().getColor(R.color.sbn_blue));
	            // setTextSize(float) takes scaled pixels. With a density of 2.0 this is 12sp;
	            // onGlobalLayout sets the same value again.
	            tv.setTextSize(6 * getResources().getDisplayMetrics().density);
	            tv.setPadding(20, 10, 20, 10);
	            tv.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT));
	            
	            Log.v("SBN Ergo", "Text in fragment: "+mQuestion);
	            et = new EditText(getActivity());
	            et.setGravity(Gravity.CENTER);
	            // TYPE_CLASS_NUMBER brings up a numeric keyboard. The stored answer is still the
	            // raw text, which nothing here parses.
	            et.setInputType(InputType.TYPE_CLASS_NUMBER);
	            et.setOnEditorActionListener(entryListener);
	            et.setPadding(20, 10, 20, 10);
	            et.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT));
	            et.setHint("Enter a value");
	            // a page made anew (swiped back to, restored) shows the answer it had
	            et.setText(mAnswer);
	            // what is typed goes into ANSWERS as it is typed, since the save menu reads them
	            // while the shown page and its neighbour have not paused
	            et.addTextChangedListener(new TextWatcher() {
	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	                }

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before, int count) {
	                }

	                @Override
	                public void afterTextChanged(Editable s) {
	                    // Example: on the third page mQuestionNumber is 3, so each keystroke
	                    // writes the whole field text into ANSWERS[2].
	                    mAnswer = s.toString();
	                    setAnswer(mAnswer, mQuestionNumber - 1);
	                }
	            });

	            ll = new LinearLayout(getActivity());
	            ll.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.MATCH_PARENT,
	                    LinearLayout.LayoutParams.MATCH_PARENT));
	            ll.setGravity(2);
	            ll.setOrientation(LinearLayout.VERTICAL);
	            ll.setPadding(20, 20, 20, 20);
	            ll.addView(iv);
	            ll.addView(tv);
	            ll.addView(et);
	            iv.requestLayout();
	            iv.setMaxHeight(160);
	            int m = iv.getHeight();
				Log.v("SBN Ergo", "Image height: "+m);
	            Log.v("SBN Ergo", "Added all views ");
	            scv = new ScrollView(getActivity());
	            scv.setPadding(20, 20, 20, 20);
	            scv.addView(ll);
	            
	            // The image height depends on the layout's height, which is known only after a
	            // layout pass. That is why it is set from a global layout listener.
	            ViewTreeObserver observer = ll.getViewTreeObserver(); 
	            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	                @SuppressLint("NewApi")
					@Override 
	                public void onGlobalLayout() { 
	                	int llheight = ll.getHeight();
	                	// Example: a layout 1000 px tall gives the image 700 px. The int cast
	                	// drops fractions, so 999 px gives 699.3, stored as 699.
	                	double imgheight = llheight*0.7;
	                	float textsize = 6 * getResources().getDisplayMetrics().density;
	                	iv.getLayoutParams().height = (int) imgheight;
	                	tv.setTextSize(textsize);
	                	iv.requestLayout();
	                	tv.requestLayout();
	                	Log.v("SBN Ergo", "Layout height: "+(imgheight)+"\nImage height: "+(imgheight*0.7));

	                	 // The listener removes itself after one pass; left in place, the
	                	 // requestLayout calls above would trigger it again on each later pass.
	                	 // removeOnGlobalLayoutListener exists from Jelly Bean on, and older
	                	 // releases offer only removeGlobalOnLayoutListener.
	                	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
	                		 ll.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
	                	 } else { 
	                		 ll.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	                	 } 
	                }
	 
            });
	            return scv;
	        }
	        
	        @Override
	        public void onPause()
	        {
	            // Pausing copies the field's current text into mAnswer and ANSWERS. The value then
	            // outlives the view, which onCreateView rebuilds from mAnswer.
	            super.onPause();
            	mAnswer = et.getText().toString();
            	ANSWERS[mQuestionNumber - 1] = et.getText().toString();
            	setAnswer(et.getText().toString(), mQuestionNumber - 1);
            	Log.v("SBN Ergo", "Fragment, triggered onPause in "+mQuestionNumber+" with value: "+LocalData.getString(getActivity().getBaseContext(), "measurement-"+mQuestionNumber, "failed"));
	        }
	    }
	 
	    /**
	     * FragmentPagerAdapter calls getItem only for a position whose fragment the fragment
	     * manager does not already hold. A page therefore reads its starting answer from ANSWERS
	     * only at creation; later it keeps its own mAnswer and saved state.
	     */
	    static class PagerFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

	        static final String[] CONTENT = new String[] { "Image", "Image", "Image", "Image", "Image", "Image", "Image", "Image","Image", "Image","Image", "Image","Image", "Image","Image", "Image", "Image"};
	       
			/**
			 * These three fields belong to the adapter and hide the activity's fields of the same
			 * names. They stay null until the setters below run.
			 */
			public String[] ANSWERS;
			private int mCount;
	        protected int[] ICONS;
	        protected String[] QUESTIONS;

	       
	        public PagerFragmentAdapter(FragmentManager fm) {
	            super(fm);
	        }

	 
	        @Override
	        public Fragment getItem(int position) {
	            // position % ICONS.length reuses images when there are fewer images than
	            // questions. QUESTIONS and ANSWERS are indexed directly, so both must be at least
	            // getCount() long. The page number passed is position+1.
	            return PagerFragment.newInstance(ICONS[position % ICONS.length], QUESTIONS[position], ANSWERS[position], CONSTANTS.QUESTION_TYPE_NUMERIC, (position+1));
	        }
	        public Fragment getItem(int position, String question, String answer, int questiontype) {
	        	Log.v("SBN Ergo", "Added question in adapter: "+"\n"+QUESTIONS[position]+ANSWERS[position]);
	            return PagerFragment.newInstance(ICONS[position % ICONS.length], QUESTIONS[position], ANSWERS[position], CONSTANTS.QUESTION_TYPE_NUMERIC,(position+1));
	        }
	        
	        @Override
	        public int getCount() {
	            return mCount;
	        }
	 
	        @Override
	        public CharSequence getPageTitle(int position) {
	            return CONTENT[position % ICONS.length];
	        }
	 
			@Override
			public int getIconResId(int index) {
				// Wraps around the image list: with 17 images, index 18 gives ICONS[1].
				return     ICONS[ index % ICONS.length];
			}
			
			/**
			 * Only counts from 1 to 10 are kept. Example: setCount(12) or setCount(0) leaves the
			 * count as it was and notifies nobody.
			 */
			public void setCount(int count) {
	            if (count > 0 && count <= 10) {
	                mCount = count;
	                notifyDataSetChanged();
	            }
	        }
			/**
			 * Each of the three setters resets the count to its array's length, so the last one
			 * called decides it. onPostExecute calls setAnswers last, making the count
			 * ANSWERS.length.
			 */
			public void setImages(int[] res) {
	        	ICONS = res;
	        	mCount = ICONS.length;
	        }
			public void setQuestions(String[] res) {
	        	QUESTIONS = res;
	        	mCount = QUESTIONS.length;
	        } 
			public void setAnswers(String[] res) {
	        	ANSWERS = res;
	        	mCount = ANSWERS.length;
	        }  
			public String[] getAnswers(){
				return ANSWERS;
			}
		}
	    
	    /**
	     * doInBackground runs on a worker thread and onPostExecute on the main thread. That is why
	     * the pager and indicator are wired up only in onPostExecute.
	     */
	    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				try {
		        	// This reads only the local datastore, ordered by ascending priority. On
		        	// ParseException, or the IllegalStateException of the datastore the app leaves
		        	// off, parseResultList keeps its earlier value, and onPostExecute still sets up
		        	// the adapter.
		        	ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
		        	query.orderByAscending("priority");
		        	query.fromLocalDatastore();
		        	parseResultList = query.find();
				} catch (ParseException | IllegalStateException e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.v("TrinityTour Parse", "AsyncTask returned empty results");
				
				for (int id : ICONS) {
				}
	        	Log.v("SBN Ergo", "After execute, new List size is: " + panelResultsList.size());
	        	// Set images, questions, answers and count
	        	mAdapter.setImages(CONSTANTS.MEASUREMENT_IMAGES);
	        	mAdapter.setQuestions(QUESTIONS);
				mAdapter.setAnswers(ANSWERS);
				Log.v("SBN Ergo", "Added questions, first is: "+"\n"+QUESTIONS[0]);
	    		// Attaching the adapter is what makes the pager call getItem, so the three setters
	    		// above must run first.
	    		mPager.setAdapter(mAdapter);
	    		mIndicator.setViewPager(mPager);
				// positionvalue, 0 unless the starting intent gave one, picks the page shown
				// first.
				mIndicator.setCurrentItem(positionvalue);
			}
			
		}

}
