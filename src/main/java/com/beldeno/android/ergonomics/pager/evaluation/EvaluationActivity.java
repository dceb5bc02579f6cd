/*
 * Shows the evaluation questions one per page in a swipeable pager, with each answer pre-filled
 * from local storage under the keys "evaluation-1", "evaluation-2" and so on. onCreate takes the
 * evaluation object from the launching Intent, stamps its completion time, loads questions and
 * stored answers into the adapter, and wires the arrow buttons and page indicator. Choosing any
 * action bar item runs next(), which reads every answer back from local storage by the same keys,
 * stores the array on the evaluation object and returns both to the caller as the activity result.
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
import android.widget.ImageView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.basechoicepager.BaseImagePagerActivity;
import com.beldeno.android.ergonomics.basechoicepager.PagerFragmentAdapter;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.beldeno.android.ergonomics.util.Utils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class EvaluationActivity extends BaseImagePagerActivity {

    /**
     * Loaded from the evaluation_questions string array; its length sets the size of ANSWERS and
     * of the array next() returns.
     */
    protected String[] QUESTIONS;
    /**
     * Slot x holds the stored value for key "evaluation-(x+1)", or "" when nothing is stored, so
     * no slot is null.
     */
    protected String[] ANSWERS;
    protected static final int[] ICONS = new int[]
            {R.drawable.egstretch_201, R.drawable.egstretch_202, R.drawable.egstretch_203, R.drawable.egstretch_204,
                    R.drawable.egstretch_205, R.drawable.egstretch_206, R.drawable.egstretch_207, R.drawable.egstretch_208,
                    R.drawable.egstretch_209, R.drawable.egstretch_210, R.drawable.egstretch_211, R.drawable.egstretch_212,
                    R.drawable.egstretch_213, R.drawable.egstretch_214, R.drawable.egstretch_215, R.drawable.egstretch_216, R.drawable.egstretch_217};
    private int positionvalue;
    private Context mContext;
    private ViewPager mPager;
    private ImageView btn_prev;
    private ImageView btn_next;

    private int[] colors;
    private UnderlinePageIndicator mIndicator;
    private PagerFragmentAdapter mAdapter;
    /**
     * Arrives as the "sbnEvaluation" Intent extra and goes back to the caller under the same key,
     * carrying the collected answers.
     */
    private SBNErgoEvaluation sbnEvaluation;
    /**
     * Filled by RemoteDataTask with the SPCInside objects found in the local datastore.
     */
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
        mContext = this;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Eval Questions");

        // The caller must put a serializable SBNErgoEvaluation under "sbnEvaluation"; if it is
        // absent, the toString call on the next line throws a NullPointerException.
        sbnEvaluation = (SBNErgoEvaluation) getIntent().getSerializableExtra("sbnEvaluation");
        Utils.sbnLog("SBN Ergo", "Loaded eval: " + sbnEvaluation.toString());

        QUESTIONS = getResources().getStringArray(R.array.evaluation_questions);
        ANSWERS = new String[QUESTIONS.length];

        // Keys are 1-based, so ANSWERS[0] comes from "evaluation-1" and ANSWERS[4] from
        // "evaluation-5".
        for (int x = 0; x < ANSWERS.length; x++) {
            String ival = LocalData.getString(mContext, "evaluation-" + (x + 1), "");
            if (ival.isEmpty() || ival.equalsIgnoreCase("")) {
                ANSWERS[x] = "";
            } else {
                ANSWERS[x] = ival;
            }
        }
        // Runs on every launch, so reopening the screen moves the completion time forward. The
        // formatted copy saved under "completionDate" uses an abbreviated month, two-digit day,
        // four-digit year and 24-hour time.
        sbnEvaluation.setCompletionDate();

        SimpleDateFormat converter = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
        String dateString = converter.format(new Date());
        LocalData.setString(this, "completionDate", dateString);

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

                // Advances only while the pager is short of the last index; with 10 pages it moves
                // from 8 to 9, and at 9 it stays.
                if (current < (max - 1)) {
                    mPager.setCurrentItem((current + 1), true);
                }
            }
        });

        btn_prev.setOnTouchListener(UiUtils.buttonPress);
        btn_next.setOnTouchListener(UiUtils.buttonPress);
        // The adapter gets images, questions and answers before setAdapter, so the first pages
        // draw with their data.
        mAdapter.setImages(CONSTANTS.EVALUATION_IMAGES);

        mAdapter.setQuestions(QUESTIONS);
        mAdapter.setAnswers(ANSWERS);
        Utils.sbnLog("SBN Ergo", "Added questions, first is: \n" + QUESTIONS[0]);

        mPager.setAdapter(mAdapter);
        // The indicator is bound after the pager has its adapter and then jumps to the requested
        // start page.
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(positionvalue);

        // The listener is set on the indicator, which passes the pager's page events on to it.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int num) {
                int max = mAdapter.getCount();
                Utils.sbnLog("SBN Ergo", "Selected page: " + num);
                btn_next = (ImageView) findViewById(R.id.nav_right);
                // Hides the next arrow only on the last page: with 10 pages, selecting page 9
                // gives 9 + 1 == 10. The previous arrow stays visible.
                if (num + 1 == max) {
                    btn_next.setVisibility(View.INVISIBLE);
                } else {
                    btn_next.setVisibility(View.VISIBLE);
                }

            }
        });

        // Sets the stored "evaluation-count" back to 0 each time the screen opens.
        LocalData.setInt(mContext, "evaluation-count", 0);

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
     * Any action bar item click saves the answers and returns them.
      */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home-as-up is enabled, so the up arrow also goes through next() and ends the screen with
        // RESULT_OK.
        next();

        return true;
    }

    /**
     * The adapter's answers only set the loop length. Each value is read again from local storage,
     * and a missing key gives "failed". The adapter must not return more answers than there are
     * questions, or writing into outputStrArr goes out of bounds; if it returns fewer, the
     * trailing slots stay null.
     */
    public void next() {
        String[] results = mAdapter.getAnswers();
        String[] outputStrArr = new String[QUESTIONS.length];
        for (int i = 0; i < results.length; i++) {
            String fieldname = "evaluation-" + (i + 1);
            outputStrArr[i] = LocalData.getString(mContext, fieldname, "failed");
            Utils.sbnLog("SBN Ergo", "Added *final* output questions, item is " + fieldname + " value: " + outputStrArr[i]);
        }
        sbnEvaluation.setEvalQuestions(outputStrArr);
        Utils.sbnLog("SBN Ergo", "Set evaluation questions in object, length: " + outputStrArr.length);

        // Gives the adapter back the answers loaded in onCreate before the screen closes.
        mAdapter.setAnswers(ANSWERS);
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("sbnEvaluation", sbnEvaluation);
        b.putStringArray("evaluations", outputStrArr);
        returnIntent.putExtras(b);
        // The caller receives the updated evaluation under "sbnEvaluation" and the raw answer
        // array under "evaluations".
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Runs a blocking query for SPCInside objects, in ascending priority order, on a background
     * thread. It then reloads the adapter data and rebinds the pager and indicator on the UI
     * thread. On a ParseException the stack trace is printed and parseResultList keeps its earlier
     * value.
     */
    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("SPCInside");
                query.orderByAscending("priority");
                // Reads only objects held in the local datastore instead of querying the server.
                query.fromLocalDatastore();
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

            mAdapter.setImages(CONSTANTS.EVALUATION_IMAGES);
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
