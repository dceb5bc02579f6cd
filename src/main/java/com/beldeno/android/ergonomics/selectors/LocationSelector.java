/*
 * Displays a three-level location tree, taken from the application object, as a scrollable list
 * and returns the chosen entry to the calling activity. The tree maps each primary name to
 * secondary names, and each secondary name to a list of tertiary names. render() draws only the
 * primary rows; tapping a primary or secondary row makes onClick() insert its children right below
 * it through addNodes(), and later taps show or hide that inserted block. The search box builds a
 * filtered copy into renderTree, redraws it, and then calls openAll() to expand it by simulating
 * clicks. Checking any row's radio button returns that row's tag as the "location" extra and
 * finishes.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.SBN;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class LocationSelector extends Activity implements View.OnTouchListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private List<String> mLocations;
    /**
     * Full tree read from the application: primary name to a map of secondary name to its list of
     * tertiary names.
     */
    private Map<String, Map<String, List>> originalTree;
    /**
     * Tree that render() and addNodes() currently draw; null means "use originalTree", which
     * render() resolves.
     */
    private Map<String, Map<String, List>> renderTree;
    /**
     * Last accepted search text, lower-cased; compared against lower-cased keys so matching
     * ignores case.
     */
    private String mSearchTerm = "";
    /**
     * Level codes passed to addNodes() to choose between building secondary rows and tertiary
     * rows.
     */
    private final int SECONDARY = 2;
    private final int TERTIARY = 3;
    private Context mContext;
    private static final String TAG = "LocationSelector";
    /**
     * Checked by openAll() between rows so that it can stop expanding; the query handler sets it
     * at the start of a search and clears it before calling openAll().
     */
    private boolean isToQuit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        this.setContentView(R.layout.location_selector);
        this.getActionBar().setTitle(R.string.select_location);

        // The tree is read once here; later searches filter this copy and never read the
        // application again.
        SBN app = ((SBN) this.getApplication());
        this.originalTree = app.getLocationTree();
        render();
    }

    private void render() {
        // Lets a search reset the view by nulling renderTree before calling render().
        if (this.renderTree == null) {
            renderTree = this.originalTree;
        }
        long start = System.currentTimeMillis();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView scrollView = (ScrollView) findViewById(R.id.location_scroller);
        // A ScrollView holds a single child, so the previous list must be removed before the
        // freshly inflated one is added.
        scrollView.removeAllViews();

        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.location_linear_list, null);
        Set<String> pKeys = this.renderTree.keySet();

        List<String> pKeysSorted = new ArrayList<String>(pKeys);
        Collections.sort(pKeysSorted);

        for (int i = 0; i < pKeysSorted.size(); i++) {

            String p = pKeysSorted.get(i);

            // The count in brackets is the number of secondary keys under this primary, so a
            // primary that matched a search only by its own name shows "(0)".
            int childCount = renderTree.get(p).size();

            RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.location_list_primary_item, null);
            RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.radio_btn);
            radioButton.setOnCheckedChangeListener(this);
            TextView name = (TextView) rowView.findViewById(R.id.location_name);
            TextView subCount = (TextView) rowView.findViewById(R.id.location_child_count);
            subCount.setText("(" + childCount + ")");
            rowView.setOnTouchListener(this);
            rowView.setOnClickListener(this);

            name.setText(p);
            // The tag encodes the level and the key path; onClick() splits on the first '-' to
            // find the level, and addNodes() later extends the path with '|' separators.
            rowView.setTag("P-" + p);

            root.addView(rowView);

        }

        scrollView.addView(root);

        Log.i(TAG, "DOM build time " + (System.currentTimeMillis() - start));

    }


    /**
     * Expands every row of the current list by calling each row's click handler, primaries first
     * and secondaries second, so the nested blocks are built exactly as a user's taps would build
     * them.
     */
    private void openAll() {

        LinearLayout container = (LinearLayout) findViewById(R.id.location_list);
        // getChildCount() is read again on each pass, so the blocks inserted by each simulated
        // click are visited too; they are LinearLayouts and the RelativeLayout check skips them.
        for (int i = 0; i < container.getChildCount(); i++) {

            if (isToQuit) {
                return;
            }
            if (container.getChildAt(i) instanceof RelativeLayout) {
                // Containers created by addNodes() carry no tag, so rows without a tag are passed
                // over here instead of failing on toString().
                if (container.getChildAt(i).getTag() == null) {
                    continue;
                }
                String tag = container.getChildAt(i).getTag().toString();
                if (tag.startsWith("P-")) {
                    Log.e(TAG, "P : " + container.getChildAt(i).getTag());
                    container.getChildAt(i).callOnClick();

                }
            }

        }

        // The second pass works only after the first, because the secondary blocks it walks exist
        // only once the primary rows have been clicked.
        container = (LinearLayout) findViewById(R.id.location_list);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (isToQuit) {
                return;
            }
            if (container.getChildAt(i) instanceof LinearLayout) {
                LinearLayout secondaryLayout = (LinearLayout) container.getChildAt(i);
                for (int ii = 0; ii < secondaryLayout.getChildCount(); ii++) {
                    if (isToQuit) {
                        return;
                    }
                    if (secondaryLayout.getChildAt(ii) != null) {
                        if (secondaryLayout.getChildAt(ii).getTag() == null) {
                            continue;
                        }
                        String sTag = secondaryLayout.getChildAt(ii).getTag().toString();
                        if (sTag.startsWith("S-")) {
                            Log.e(TAG, "S : " + secondaryLayout.getChildAt(ii).getTag());
                            secondaryLayout.getChildAt(ii).callOnClick();
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets up the search action view and the query listener that filters the tree; returning true
     * makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the search view
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchableInfo si = searchManager.getSearchableInfo(this.getComponentName());

        searchView.setSearchableInfo(si);

        // Set the query hint.
        searchView.setQueryHint("Search");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering happens only as the text changes.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Nothing to do while both the query and the previous term are empty
                if (s.isEmpty() && mSearchTerm.isEmpty()) {
                    return false;
                }

                // Fresh search
                Log.wtf(TAG, "onQueryTextChange .............." + s);
                // A one-character query is ignored: neither mSearchTerm nor the displayed tree
                // changes, so typing "ab" and then deleting back to "a" keeps the "ab" results on
                // screen.
                if (s.length() == 1) {
                    return false;
                }

                isToQuit = true;
                mSearchTerm = s.toLowerCase();


                // Clearing the box after a search restores the full tree, because render()
                // replaces a null renderTree with originalTree.
                if (mSearchTerm.isEmpty()) {
                    renderTree = null;
                    render();
                    return false;
                }

                // Iterate though tree searching for a match
                // On matches add keys to a Map
                Iterator<String> it = originalTree.keySet().iterator();

                // Filtered tree built by case-insensitive substring match on every level. For
                // example, with the term "par", a tertiary "Paris" under secondary "North" under
                // primary "West" yields {West: {North: [Paris]}}, even though neither parent name
                // matches.
                Map<String, Map<String, List>> tmp = new HashMap<String, Map<String, List>>();

                while (it.hasNext()) {

                    String primary_key = it.next();

                    // If this is a match, add the primary key only
                    if (primary_key.toLowerCase().contains(mSearchTerm)) {

                        // A matching primary is added with no children, so its own matching
                        // descendants are only those added by the steps below.
                        tmp.put(primary_key, new HashMap<String, List>());

                    }

                    // Include the secondary and tertiary nodes that match
                    Iterator<String> it2 = originalTree.get(primary_key).keySet().iterator();

                    while (it2.hasNext()) {

                        String secondary_key = it2.next();

                        // A matching secondary gets an empty list, which later tertiary matches
                        // fill; if the primary has already been added, its existing map is kept.
                        if (secondary_key.toLowerCase().contains(mSearchTerm)) {
                            if (tmp.containsKey(primary_key)) {
                                tmp.get(primary_key).put(secondary_key, new ArrayList<String>());
                            } else {
                                tmp.put(primary_key, new HashMap<String, List>());
                                tmp.get(primary_key).put(secondary_key, new ArrayList<String>());
                            }
                        }

                        // Tertiary names are scanned under every secondary, whether or not that
                        // secondary matched, and each hit creates any missing parent entries on
                        // demand.
                        List<String> arr3 = originalTree.get(primary_key).get(secondary_key);
                        for (int i = 0; i < arr3.size(); ++i) {
                            String tertiary_key = arr3.get(i);

                            if (tertiary_key.toLowerCase().contains(mSearchTerm)) {

                                if (tmp.containsKey(primary_key)) {

                                    if (tmp.get(primary_key).containsKey(secondary_key)) {
                                        tmp.get(primary_key).get(secondary_key).add(tertiary_key);
                                    } else {
                                        tmp.get(primary_key).put(secondary_key, new ArrayList<String>());
                                        tmp.get(primary_key).get(secondary_key).add(tertiary_key);
                                    }

                                } else {

                                    tmp.put(primary_key, new HashMap<String, List>());
                                    tmp.get(primary_key).put(secondary_key, new ArrayList<String>());
                                    tmp.get(primary_key).get(secondary_key).add(tertiary_key);

                                }

                            }
                        }


                    }

                }

                isToQuit = false;

                renderTree = tmp;
                render();
                // render() shows only primary rows, so openAll() has to expand them for matches at
                // the lower levels to be visible.
                openAll();

                return false;
            }
        });
        return true;
    }

    /**
     * Builds a vertical block of child rows for the row at insertPoint - 1 and inserts it at
     * insertPoint in root. For SECONDARY, key is a primary name; for TERTIARY, key is
     * "primary|secondary" as taken from a secondary row's tag.
     */
    private void addNodes(int level, String key, LinearLayout root, int insertPoint) {

        Log.e(TAG, "...ADDING NODE...");

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (level == SECONDARY) {
            LinearLayout sLayout = new LinearLayout(mContext);
            sLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            sLayout.setOrientation(LinearLayout.VERTICAL);

            Set<String> sKeys = this.renderTree.get(key).keySet();
            List<String> sKeysSorted = new ArrayList(sKeys);
            Collections.sort(sKeysSorted);

            // ii always equals i, so rows are added in sorted order.
            for (int i = 0, ii = 0; i < sKeysSorted.size(); i++, ii++) {

                String s = sKeysSorted.get(i);

                RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.location_list_secondary_item, null);
                RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.radio_btn);
                radioButton.setOnCheckedChangeListener(this);

                TextView name = (TextView) rowView.findViewById(R.id.location_name);

                TextView subCount = (TextView) rowView.findViewById(R.id.location_child_count);
                // Shows how many tertiary names this secondary has in the tree being drawn.
                subCount.setText("(" + this.renderTree.get(key).get(s).size() + ")");

                rowView.setOnTouchListener(this);
                rowView.setOnClickListener(this);


                name.setText(s);
                // Secondary tags take the form "S-primary|secondary"; onClick() strips the "S-"
                // and passes the remainder to the TERTIARY branch.
                rowView.setTag("S-" + key + "|" + s);

                sLayout.addView(rowView, ii);

            }

            // The block always goes in directly after the clicked row, even when it holds no rows,
            // so onClick() finds it as the next sibling on a later tap.
            root.addView(sLayout, insertPoint);
        } else if (level == TERTIARY) {

            // Only the first two '|'-separated tokens are used, so a name containing '|' would
            // split the wrong way.
            StringTokenizer st = new StringTokenizer(key, "|");
            String pKey = st.nextToken();
            String sKey = st.nextToken();

            Log.i(TAG, "pKey " + pKey);
            Log.i(TAG, "sKey " + sKey);

            LinearLayout tLayout = new LinearLayout(mContext);
            tLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tLayout.setOrientation(LinearLayout.VERTICAL);

            List<String> tList = this.renderTree.get(pKey).get(sKey);
            Collections.sort(tList);
            if (tList != null) {
                for (int i = 0, ii = 0; i < tList.size(); i++, ii++) {
                    String t = tList.get(i);

                    RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.location_list_tertiary_item, null);
                    RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.radio_btn);
                    radioButton.setOnCheckedChangeListener(this);

                    TextView name = (TextView) rowView.findViewById(R.id.location_name);
                    rowView.setOnTouchListener(this);
                    rowView.setOnClickListener(this);

                    name.setText(t);
                    rowView.setTag("T-" + pKey + "|" + sKey + "|" + t);

                    tLayout.addView(rowView, ii);
                }
            }

            // An empty tertiary block is not inserted, so each tap on such a secondary row runs
            // addNodes() again and still adds nothing.
            if (tLayout.getChildCount() > 0) {
                root.addView(tLayout, insertPoint);
            }

        }
    }

    /**
     * Fires on every change of checked state, whatever the value of b, and ends the activity with
     * the row's tag (for example "T-West|North|Paris") as the result.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each radio button sits directly inside its row's RelativeLayout, whose tag carries the
        // level prefix and the key path.
        String location = (String) ((RelativeLayout) compoundButton.getParent()).getTag();
        Log.i(TAG, "radio " + location);

        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putSerializable("location", location);
        returnIntent.putExtras(bundle);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Return values to caller on back press
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent returnIntent = new Intent();
        // super.onBackPressed() has already finished with RESULT_CANCELED, which is what the
        // caller gets: this later RESULT_OK (without a "location" extra) is never delivered.
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Logs the touch action and gives the row pressed feedback by swapping its background:
     * grad_rev while down, grad after up or cancel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(TAG, "DOWN");
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Log.i(TAG, "UP");
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            Log.i(TAG, "MOVE");
        } else if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
            Log.i(TAG, "SCROLL");
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.i(TAG, "ACTION_CANCEL");
        } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            Log.i(TAG, "HOVER MOVE");
        } else {
            Log.i(TAG, "SOMETHING ELSE");
        }

        final RelativeLayout rowView = (RelativeLayout) view;


        // setBackground() exists only from API 16 (Jelly Bean), so older devices use the
        // deprecated setBackgroundDrawable().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            if (motionEvent.getAction() == (MotionEvent.ACTION_DOWN)) {
                rowView.setBackgroundDrawable(getResources().getDrawable(R.drawable.grad_rev));
            } else if ((motionEvent.getAction() == (MotionEvent.ACTION_UP)) || (motionEvent.getAction() == (MotionEvent.ACTION_CANCEL))) {
                rowView.setBackgroundDrawable(getResources().getDrawable(R.drawable.grad));
            }

        } else {

            if (motionEvent.getAction() == (MotionEvent.ACTION_DOWN)) {
                rowView.setBackground(getResources().getDrawable(R.drawable.grad_rev));
            } else if ((motionEvent.getAction() == (MotionEvent.ACTION_UP)) || (motionEvent.getAction() == (MotionEvent.ACTION_CANCEL))) {
                rowView.setBackground(getResources().getDrawable(R.drawable.grad));
            }

        }
        // Returning false leaves the event unconsumed, so the row's click listener still receives
        // the tap.
        return false;
    }

    /**
     * Handle click events
     */
    @Override
    public void onClick(View view) {

        // Row tags are "P-…", "S-…" or "T-…"; the first token before '-' gives the level, and
        // everything after that first '-' is the key.
        String tag = view.getTag().toString();
        Log.i(TAG, "touch " + tag);

        StringTokenizer st = new StringTokenizer(tag, "-");
        // Primary rows sit in the list container, while secondary and tertiary rows sit in blocks
        // built by addNodes(); in each case the parent's child index places the new block.
        LinearLayout root = (LinearLayout) view.getParent();
        int index = root.indexOfChild(view);
        Log.i(TAG, "index " + index);

        String levelClicked = st.nextToken();
        int treeLevel;
        // Everything after the level prefix, so keys may contain '-'
        String key = tag.substring(levelClicked.length() + 1);
        Log.i(TAG, "LEVEL " + levelClicked);

        View next;
        if (levelClicked.equals("T")) {
            // Clicked last row
        } else {
            if (levelClicked.equals("P")) {
                treeLevel = SECONDARY;
            } else {
                treeLevel = TERTIARY;
            }

            Log.i(TAG, "KEY " + key);
            try {
                // If a block was already inserted, it is the next sibling, and a LinearLayout
                // there is toggled; a RelativeLayout (another row) or null (the last row) means
                // nothing has been built yet.
                next = root.getChildAt(index + 1);
                Log.i(TAG, "next instanceof LinearLayout " + (next instanceof LinearLayout));
                if (next instanceof LinearLayout) {
                    if (next.getVisibility() == View.GONE) {
                        Log.i(TAG, "next.setVisibility(View.VISIBLE)");
                        next.setVisibility(View.VISIBLE);
                    } else {
                        Log.i(TAG, "next.setVisibility(View.GONE)");
                        next.setVisibility(View.GONE);
                    }
                } else {
                    Log.i(TAG, "ADD");
                    // On the first tap, children are built from renderTree, so after a search only
                    // the filtered children appear.
                    addNodes(treeLevel, key, root, index + 1);
                }
            } catch (Exception e) {
                Log.e(TAG, "error handling clicks on location originalTree");
                e.printStackTrace();
            }
        }

    }
}
