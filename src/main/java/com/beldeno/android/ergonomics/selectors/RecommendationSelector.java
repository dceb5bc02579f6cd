/*
 * Shows a searchable list of recommendations loaded through RecommendationManager and returns the
 * text of the one the user picks to the calling activity as the "recommendationText" extra with
 * RESULT_OK. When the launching intent carries a "recommendationCategories" set, onCreate narrows
 * the list to those categories and keeps the full list for a show_all menu item, which
 * onCreateOptionsMenu adds only in that case. The search box passes each query to RecAdapter's
 * filter, which matches titles against the adapter's current original list and swaps in the
 * matches. A row's select button, or the Use button of its details dialog, ends the activity with
 * the result.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.manager.RecommendationManager;
import com.beldeno.android.ergonomics.model.SBNRecommendation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecommendationSelector extends Activity {

    private static final String TAG = "RecommendationSelector";
    private Context mContext;
    private RecAdapter mAdapter;
    /**
     * Categories to show, taken from the launching intent. It stays null when the extra is absent,
     * and that null both turns off category narrowing in onCreate and keeps the show_all item out
     * of the menu.
     */
    private HashSet<String> mPartOfInspectionRecommendations = null;
    /**
     * Full list of every recommendation, built only when categories were given, so it is null
     * whenever the show_all item is not inflated.
     */
    private List<SBNRecommendation> allResults;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        // The show_all item is inflated only in category mode, because its handler reads
        // allResults, which exists only then.
        if(mPartOfInspectionRecommendations!=null){
            inflater.inflate(R.menu.show_all, menu);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Both submit and every keystroke re-run the adapter filter, so the list narrows as the
        // user types; returning false leaves SearchView its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                Log.i(TAG, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                Log.i(TAG, newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        // Makes the full list both the shown list and the base list, so later searches also run
        // over every category; nothing restores the category narrowing afterwards while the
        // activity lives.
        if (item.getItemId() == R.id.show_all) {
            mAdapter.setFilteredData(allResults);
            mAdapter.setOriginalData(allResults);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.recommendation_selector);

        Intent intent = getIntent();
        // The extra is read as a HashSet of category names; without it, every recommendation is
        // listed.
        if(intent.hasExtra("recommendationCategories")){
            mPartOfInspectionRecommendations = (HashSet<String>)intent.getSerializableExtra("recommendationCategories");
        }

        getActionBar().setTitle("Recommendations");

        RecommendationManager recManager = new RecommendationManager(mContext);
        List<SBNRecommendation> results = recManager.getRecommendations();
        // For categories {"Lifting"} and results [A (Lifting), B (Posture)], the loop leaves
        // allResults = [A, B] and removes B, so results becomes [A].
        if(mPartOfInspectionRecommendations!=null){
            allResults = new ArrayList<SBNRecommendation>();
            // An explicit Iterator is used because items are removed from results while walking
            // it; removing through the list inside a for-each loop would throw
            // ConcurrentModificationException.
            for(Iterator<SBNRecommendation> iter = results.iterator();iter.hasNext();){
                SBNRecommendation rec = iter.next();
                allResults.add(rec);//-- keep the full list for the show_all menu item
                if(!mPartOfInspectionRecommendations.contains(rec.getCategory())){
                    iter.remove();
                }
            }
        }
        final ListView lv = (ListView) findViewById(R.id.recs);
        // The adapter holds this same results list as both its base and shown list, so it starts
        // from the narrowed list built above.
        mAdapter = new RecAdapter(mContext, results);
        lv.setAdapter(mAdapter);
    }

    /**
     * Serves rows from filteredData rather than from ArrayAdapter's own storage; originalData is
     * the list that searches run over, and the two start as the same list.
     */
    class RecAdapter extends ArrayAdapter<SBNRecommendation> {
        private final Context mContext;
        private List<SBNRecommendation> originalData;
        private List<SBNRecommendation> filteredData;
        // One filter for every search, so its queries run in turn on one thread and the last
        // one typed publishes last.
        private Filter mFilter;

        public RecAdapter(Context context, List<SBNRecommendation> objects) {
            super(context, R.layout.recommendation_item, objects);
            mContext = context;
            originalData = objects;
            filteredData = objects;
        }

        public List<SBNRecommendation> getOriginalData() {
            return originalData;
        }

        public void setOriginalData(List<SBNRecommendation> originalData) {
            this.originalData = originalData;
        }

        public List<SBNRecommendation> getFilteredData() {
            return filteredData;
        }

        public void setFilteredData(List<SBNRecommendation> filteredData) {
            this.filteredData = filteredData;
        }

        /**
         * getCount, getItem and getView all read filteredData, so the list shows whatever the last
         * published filter result or show_all put there.
         */
        @Override
        public int getCount() {
            return filteredData.size();
        }

        @Override
        public SBNRecommendation getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the current filtered list, so the same recommendation gets
            // a different id after a search narrows the list.
            return position;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) mFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    final FilterResults results = new FilterResults();

                    // A null or empty query publishes originalData itself, which restores the full
                    // base list.
                    if (charSequence == null|| charSequence.length() == 0) {
                        results.values = originalData;
                        results.count = originalData.size();
                    }

                    else {
                        final List<SBNRecommendation> filterResultsData = new ArrayList<SBNRecommendation>();

                        for (final SBNRecommendation data : originalData) {
                            // Title matching is case-sensitive: "Chair" matches "Chair height",
                            // but "chair" does not.
                            if (data.getTitle().contains(charSequence)) {
                                filterResultsData.add(data);
                                Log.i(TAG,"HIT!" + charSequence);
                            }
                            else{
                                Log.i(TAG, "NO HIT!" + charSequence);
                            }
                        }
                        results.values = filterResultsData;
                        results.count = filterResultsData.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // publishResults runs on the UI thread after performFiltering finishes on the
                    // filter's worker thread, so the list swap and the notify happen where the
                    // ListView can be updated.
                    filteredData = (List<SBNRecommendation>)filterResults.values;
                    notifyDataSetChanged();
                }
            };
            return mFilter;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and the passed-in view is not reused, so each
            // row gets its own listeners bound to its own recommendation.
            rowView = inflater.inflate(R.layout.recommendation_item, parent, false);
            // An out-of-range position yields a blank row with no title and no click handlers.
            if (position<filteredData.size() )
            {
                final SBNRecommendation rec = filteredData.get(position);
                TextView name = (TextView) rowView.findViewById(R.id.title);
                name.setText(rec.getTitle());
                Button details = (Button) rowView.findViewById(R.id.see_detail_btn);
                Button select = (Button) rowView.findViewById(R.id.select_btn);

                // Details shows the full recommendation text in a dialog whose Use button returns
                // the same result as the row's select button.
                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(rec.getText())
                                .setTitle("Details");
                        // Add the buttons
                        builder.setPositiveButton("Use", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User chose to use this recommendation
                                dialog.dismiss();
                                Intent returnIntent = new Intent();
                                Bundle b = new Bundle();
                                b.putString("recommendationText", rec.getText());
                                returnIntent.putExtras(b);
                                // The result carries only the text, under the "recommendationText"
                                // key, with no id or category.
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });

                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                });
                // Select skips the dialog and ends the activity at once with this recommendation's
                // text.
                select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent returnIntent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("recommendationText", rec.getText());
                        returnIntent.putExtras(b);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }


            return rowView;
        }
    }
}
