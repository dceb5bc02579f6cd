/*
 * Lists users loaded through UserManager, narrows the list by first or last name as the user types
 * in the search box, and returns the tapped user's object id and full name to the calling activity
 * with RESULT_OK. onCreate builds UserAdapter and the click handler, and onCreateOptionsMenu wires
 * the search view to the adapter's filter. The filter's published results replace the rows that
 * the click handler later reads by position.
 */
package com.beldeno.android.ergonomics.selectors;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.model.SBNUser;

import java.util.ArrayList;
import java.util.List;

public class UserSelector extends Activity {


    UserAdapter mUserAdapter;
    String TAG = "";
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.user_selector);
        this.getActionBar().setTitle(R.string.user_selector);
        UserManager userManager = new UserManager(mContext);
        List<SBNUser> results = userManager.getUsers();
        final ListView lv = (ListView) this.findViewById(R.id.users);
        mUserAdapter = new UserAdapter(mContext, results);
        lv.setAdapter(mUserAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so position indexes the
                // filtered list and the tap returns the user shown in that row.
                SBNUser user = (SBNUser) lv.getItemAtPosition(position);
                Intent returnIntent = new Intent();
                Bundle b = new Bundle();
                b.putString("userId", user.getObjectId());
                // The name is the first and last name joined by one space, so "first" and "last"
                // give "first last".
                b.putString("userName", user.getFirstName()+ " " + user.getLastName());
                returnIntent.putExtras(b);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Submit and every text change re-run the filter over the full user list, so the rows
        // narrow while the user types; returning false leaves SearchView its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mUserAdapter.getFilter().filter(query);
                Log.i(TAG, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mUserAdapter.getFilter().filter(newText);
                Log.i(TAG, newText);
                return false;
            }
        });
        return true;
    }
    /**
     * Shows filteredData, while searches always run over originalData, the list given at
     * construction; both start as the same list.
     */
    class UserAdapter extends ArrayAdapter<SBNUser>
    {
        private final Context mContext;
        private List<SBNUser> originalData;
        private List<SBNUser> filteredData;

        public UserAdapter(Context context, List<SBNUser> objects) {
            super(context, R.layout.user_item, objects);
            mContext=context;
            originalData = objects;
            filteredData = objects;
        }

        @Override
        public int getCount() {
            return filteredData.size();
        }

        @Override
        public SBNUser getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the current filtered list, so it changes when a search
            // narrows the rows.
            return position;
        }
        @Override
        public Filter getFilter() {
            // Each call builds a new Filter. Every such filter reads originalData and writes
            // filteredData on this one adapter, so all of them act on the same two lists.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    final FilterResults results = new FilterResults();

                    // A null or empty query publishes the whole original list again.
                    if (charSequence == null|| charSequence.length() == 0) {
                        results.values = originalData;
                        results.count = originalData.size();
                    }

                    else {
                        final List<SBNUser> filterResultsData = new ArrayList<SBNUser>();

                            for (final SBNUser data : originalData) {
                                // Both the query and the names are lower-cased, so matching
                                // ignores case: "an" matches a first name "Anna" or a last name
                                // "Morgan".
                                String matchString = charSequence.toString().toLowerCase();
                                if (data.getFirstName().toLowerCase().contains(matchString) ||
                                        data.getLastName().toLowerCase().contains(matchString)){
                                    filterResultsData.add(data);
                                }

                            }
                        results.values = filterResultsData;
                        results.count = filterResultsData.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Runs on the UI thread once filtering finishes, replacing the shown list and
                    // redrawing the rows.
                    filteredData = (List<SBNUser>)filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row and fills only the name text view, with first and last
            // name joined by a space.
            rowView = inflater.inflate(R.layout.user_item, parent, false);
            SBNUser user = filteredData.get(position);

            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            TextView name = (TextView) rowView.findViewById(R.id.name);
            name.setText(firstName+" "+lastName);

            return rowView;
        }
    }

}
