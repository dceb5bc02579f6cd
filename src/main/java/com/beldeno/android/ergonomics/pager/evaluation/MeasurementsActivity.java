/*
 * Shows the measurement questions one per page in a swipeable input pager, with every answer
 * starting blank. onCreate takes the evaluation object from the launching Intent, loads questions,
 * images and empty answers into the adapter, and wires the arrow buttons and page indicator.
 * Choosing any action bar item runs next(), which reads each value back from local storage under
 * "measurement-1", "measurement-2" and so on, stores the array with setMeasurements and returns it
 * to the caller. names() and addParseStrings fetch the "name" field of SPCInside objects in the
 * background and gather the names in baseResultsList.
 */
package com.beldeno.android.ergonomics.pager.evaluation;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.baseinputpager.BaseImagePagerActivity;
import com.beldeno.android.ergonomics.baseinputpager.PagerFragmentAdapter;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.beldeno.android.ergonomics.util.Utils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MeasurementsActivity extends BaseImagePagerActivity {

    /**
     * Loaded from the measurement_questions string array; its length sets the size of ANSWERS and
     * of the array next() returns.
     */
    protected String[] QUESTIONS;
    protected String[] ANSWERS;
    /**
     * Arrives as the "sbnEvaluation" Intent extra and goes back to the caller under the same key,
     * carrying the measurements.
     */
    private SBNErgoEvaluation sbnEvaluation;
    protected static final int[] ICONS = new int[]
            {R.drawable.egstretch_201, R.drawable.egstretch_202, R.drawable.egstretch_203, R.drawable.egstretch_204,
                    R.drawable.egstretch_205, R.drawable.egstretch_206, R.drawable.egstretch_207, R.drawable.egstretch_208,
                    R.drawable.egstretch_209, R.drawable.egstretch_210, R.drawable.egstretch_211, R.drawable.egstretch_212,
                    R.drawable.egstretch_213, R.drawable.egstretch_214, R.drawable.egstretch_215, R.drawable.egstretch_216, R.drawable.egstretch_217};
    private Context mContext;
    private ViewPager mPager;
    private ImageView btn_prev;
    private ImageView btn_next;

    private int[] colors;
    private UnderlinePageIndicator mIndicator;
    private PagerFragmentAdapter mAdapter;
    private int positionvalue;
    private List<ParseObject> parseResultList;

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

        setContentView(R.layout.base_viewpager);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Measurements");

        // The caller must put a serializable SBNErgoEvaluation under "sbnEvaluation"; if it is
        // absent, the toString call on the next line throws a NullPointerException.
        sbnEvaluation = (SBNErgoEvaluation) getIntent().getSerializableExtra("sbnEvaluation");
        Utils.sbnLog("SBN Ergo", "Loaded eval: " + sbnEvaluation.toString());

        QUESTIONS = getResources().getStringArray(R.array.measurement_questions);
        ANSWERS = new String[QUESTIONS.length];

        // Unlike the evaluation screen, no stored value is loaded here: every measurement starts
        // as "".
        for (int x = 0; x < ANSWERS.length; x++) {

            ANSWERS[x] = "";

        }
        // Must be set before the LocalData calls below and in next(), which pass it as their
        // Context.
        mContext = this;

        Bundle extras = getIntent().getExtras();
        int positionvalue;
        // The start page comes from the int extra "position"; both a missing extras bundle and a
        // missing key give page 0.
        if (extras != null) {
            positionvalue = extras.getInt("position");
        } else {
            positionvalue = 0;
        }

        mAdapter = new PagerFragmentAdapter(
                this.getSupportFragmentManager());
        btn_prev = (ImageView) findViewById(R.id.nav_left);
        btn_next = (ImageView) findViewById(R.id.nav_right);

        Random random = new Random();

        // Now we get to the fun part - creating the right color
        int colorSelector = random.nextInt(6);

        // nextInt(6) returns 0 to 5, and 5 % 6 is still 5, so the index always falls inside the
        // six-entry colors array.
        if (colorSelector >= 5)
            colorSelector %= 6;


        Utils.sbnLog("SBN Ergo", "Retrieved list from Parse");
        Utils.sbnLog("SBN Ergo", "After FX, BaselineResults size is: " + baseResultsList.size());
        Utils.sbnLog("SBN Ergo", "After FX, new List size is: " + panelResultsList.size());
        Utils.sbnLog("SBN Ergo", "Assigned list from Parse");

        mPager = (ViewPager) findViewById(R.id.pager);

        mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);


        // All six entries are the same color, so the indicator color is the same whichever index
        // was picked.
        int[] colors = new int[]{R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue, R.color.sbn_blue};


        mIndicator.setSelectedColor(getResources().getColor(colors[colorSelector]));

        btn_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = mPager.getCurrentItem();
                // Steps back one page with a smooth scroll and does nothing on the first page.
                if (current > 0) {
                    mPager.setCurrentItem((current - 1), true);
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = mPager.getCurrentItem();
                int max = mAdapter.getCount();
                Utils.sbnLog("SBN Ergo", "Count is " + max);
                Utils.sbnLog("SBN Ergo", "Current is " + current);

                // Advances only while the pager is short of the last index; with 6 pages it moves
                // from 4 to 5, and at 5 it stays.
                if (current < (max - 1)) {
                    mPager.setCurrentItem((current + 1), true);
                }
            }
        });

        btn_prev.setOnTouchListener(UiUtils.buttonPress);
        btn_next.setOnTouchListener(UiUtils.buttonPress);
        // Uses the measurement image set. All adapter data is set before setAdapter so the first
        // pages draw filled.
        mAdapter.setImages(CONSTANTS.MEASUREMENT_IMAGES);

        mAdapter.setQuestions(QUESTIONS);
        mAdapter.setAnswers(ANSWERS);
        Utils.sbnLog("SBN Ergo", "Added questions, first is: \n" + QUESTIONS[0]);
        mPager.setAdapter(mAdapter);
        // The indicator is bound after the pager has its adapter and then jumps to the requested
        // start page.
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(positionvalue);

        // Set OnPageChangeListener on mIndicator
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Do nothing
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            // Do nothing
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // This fires when a new page is selected.
            @Override
            public void onPageSelected(int num) {
                int max = mAdapter.getCount();
                Utils.sbnLog("SBN Ergo", "Selected page: " + num);
                btn_next = (ImageView) findViewById(R.id.nav_right);
                // With 6 pages, selecting page 5 gives 5 + 1 == 6, which hides the next arrow; any
                // other page shows it.
                if (num + 1 == max) {
                    btn_next.setVisibility(View.INVISIBLE);
                } else {
                    btn_next.setVisibility(View.VISIBLE);
                }

            }
        });

        // Sets the stored "measurement-count" back to 0 each time the screen opens.
        LocalData.setInt(mContext, "measurement-count", 0);

        // ADJUST_PAN shifts the window so the focused input field stays above the soft keyboard,
        // without resizing the pager layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * findInBackground returns at once, so this method returns panelNameList before done() runs.
     * The fetched names arrive later in baseResultsList through addParseStrings, not in the
     * returned list. There is no fromLocalDatastore call, so the query goes to the server.
     */
    public ArrayList<String> names() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
        query.orderByAscending("priority");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // On success the objects, in ascending priority order, go to addParseStrings; on
                // error only a log line is written and no list changes.
                if (e == null) {
                    addParseStrings(objects);
                } else {
                    Utils.sbnLog("SBN Ergo", "Epic Fail! ");
                }
            }
        });

        if (panelNameList != null) {

            Utils.sbnLog("SBN Ergo", "Added results to the result list");
            Utils.sbnLog("SBN Ergo", "Inside Parse callback, Names size is: " + baseResultsList.size());

        } else {
            panelNameList.add("Oops, error!");
            Utils.sbnLog("SBN Ergo", "Failed to add anything to the result list");

        }
        return panelNameList;
    }

    /**
     * Appends one name to baseResultsList; addParseStrings calls it once for each fetched object.
     */
    public void addName(String adder) {
        baseResultsList.add(adder);
    }

    /**
     * Collects each object's "name" into rs while also appending it to baseResultsList. It then
     * replaces baseResultsList with rs, so the list ends up holding exactly this batch in query
     * order. For example, with 2 earlier names and 3 fetched objects, the list briefly reaches 5
     * and then holds the 3 new ones.
     */
    public void addParseStrings(List<ParseObject> objects) {

        ArrayList<String> rs = new ArrayList<String>();

        for (ParseObject object : objects) {
            String title = object.getString("name");
            Utils.sbnLog("SBN Ergo", "Got this ParseObject: " + title);
            rs.add(title);
            addName(title);
            Utils.sbnLog("SBN Ergo", "Added " + title + " to list");
        }

        // Check to see if this worked.

        Utils.sbnLog("SBN Ergo", "Inside FX, BaselineResults size is: " + rs.size());


        // Replacing the list discards both the appends made by addName above and any names from
        // earlier calls.
        baseResultsList = rs;

        Utils.sbnLog("SBN Ergo", "Inside FX, BaselineResults size is: " + baseResultsList.size());

        Utils.sbnLog("SBN Ergo", "Inside FX, BaselineResults size is: " + baseResultsList.size());
    }

    /*
        * Creates the menu items
         */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_save_menu, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /*
     * Any action bar item click saves the measurements and returns them.
      */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        next();

        return true;
    }

    /**
     * The adapter's answers only set the loop length. Each value is read again from local storage,
     * and a missing key gives "failed". The adapter must not return more answers than there are
     * questions; if it returns fewer, the trailing slots stay null.
     */
    public void next() {

        String[] results = mAdapter.getAnswers();
        String[] outputStrArr = new String[QUESTIONS.length];
        for (int i = 0; i < results.length; i++) {
            String fieldname = "measurement-" + (i + 1);
            outputStrArr[i] = LocalData.getString(mContext, fieldname, "failed");
            Utils.sbnLog("SBN Ergo", "Added *final* output questions, item is " + fieldname + " value: " + outputStrArr[i]);
        }
        sbnEvaluation.setMeasurements(outputStrArr);
        Utils.sbnLog("SBN Ergo", "Set measurements in object, length: " + outputStrArr.length);

        // Gives the adapter back the blank answers from onCreate before the screen closes.
        mAdapter.setAnswers(ANSWERS);
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("sbnEvaluation", sbnEvaluation);
        // The caller receives the updated evaluation under "sbnEvaluation" and the raw measurement
        // array under "measurements".
        b.putStringArray("measurements", outputStrArr);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Runs a blocking query against the local datastore for SPCInside objects, in ascending
     * priority order, on a background thread. It then reloads the measurement data into the
     * adapter and rebinds the pager and indicator on the UI thread. On a ParseException the stack
     * trace is printed and parseResultList keeps its earlier value.
     */
    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
                query.orderByAscending("priority");
                query.fromLocalDatastore();
                // find() blocks until the query completes, which is why it runs in doInBackground
                // and not on the UI thread.
                parseResultList = query.find();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utils.sbnLog("SBN Ergo", "AsyncTask returned empty results");

            for (int y : ICONS) {
            }

            Utils.sbnLog("SBN Ergo", "After execute, new List size is: " + panelResultsList.size());

            mAdapter.setImages(CONSTANTS.MEASUREMENT_IMAGES);
            mAdapter.setQuestions(QUESTIONS);
            mAdapter.setAnswers(ANSWERS);
            Utils.sbnLog("SBN Ergo", "Added questions, first is: \n" + QUESTIONS[0]);

            // Setting the adapter again makes the pager rebuild its pages from the data just
            // passed in.
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            mIndicator.setCurrentItem(positionvalue);
        }


    }
}
