package com.beldeno.android.ergonomics.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.SBN;
import com.beldeno.android.ergonomics.model.SBNUser;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteUserDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls active Parse locations page by page and replaces the local location table with them.
 */
public class LocationManager implements SBNDataManager {

    private int mCount = 0;
    private int mCurrent = 0;
    private int mLimit = 1000;
    private String TAG = "LocationManager";
    private Context mContext;
    private final List<ContentValues> mContentValues = new ArrayList<ContentValues>();
    private ProgressDialog mDialog;

    //constructor takes context
    public LocationManager(Context context) {
        mContext = context;
    }

    //private method to get the query
    private ParseQuery getQuery(){
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Location");
        // Inactive locations never reach the local store.
        query.whereEqualTo("active", true);
        // cap each page at 1000... getAllLocations keeps pulling
        // pages until one comes back not capped
        query.setLimit(mLimit);
        //newest first, later pages pull locations older than the last one pulled in
        query.orderByDescending("createdAt");
        return query;

    }

    //method to get remote in the foreground
    public boolean getRemoteInForeground() {

        // A ParseException from count or from any page skips everything below, so the local
        // table keeps its old rows. Rows from an earlier run are dropped first.
        mContentValues.clear();
        try {
            //get query
            ParseQuery<ParseObject> query = this.getQuery();
            //count query
            mCount = query.count();
            //get all locations
            this.getAllLocations(query, 0);
            //when done handle results
            this.handleResults();
            //if app cast to app
            try {
                // Works only when mContext is an Activity whose application is SBN. Otherwise the
                // exception is logged and the rows already written stay. It runs only after
                // handleResults has written them.
                SBN sbn = (SBN) ((Activity) mContext).getApplication();
                //invalidate location tree
                sbn.invalidateLocationTree();

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;

    }

    //helper function to bring all locations for the query and track the progress
    private int getAllLocations(ParseQuery query, int count) throws ParseException {

        try {
            //get all objects from parse
            List<ParseObject> parseObjects = query.find();

            int len = parseObjects.size();

            // count is the running total across all pages and is passed down the recursion.
            count += len;

            Log.i(TAG, "inside count" + len);

            //update progress percentage
            Float px = new Float((float) count / mCount);
            // Whole percent, e.g. 1000 of 2500 fetched gives 40. When mCount is 0 the float
            // division gives Infinity or NaN instead of throwing.
            mCurrent = (int) (100 * px);


            for (int i = 0; i < parseObjects.size(); i++) {

                //skip locations without a primary
                if (parseObjects.get(i).get("primary") != null) {
                    ContentValues tmp = new ContentValues();
                    //get content values and insert them into content values array
                    try {

                        tmp.put("p_object_id", parseObjects.get(i).getObjectId());
                        tmp.put("primary_loc", parseObjects.get(i).getString("primary"));
                        // A missing secondary or tertiary is stored as an empty string rather than
                        // null.
                        tmp.put("secondary_loc", (parseObjects.get(i).getString("secondary") == null) ? "" : parseObjects.get(i).getString("secondary"));
                        tmp.put("tertiary_loc", (parseObjects.get(i).getString("tertiary") == null) ? "" : parseObjects.get(i).getString("tertiary"));

                        mContentValues.add(tmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Only a full page can have more rows behind it. For example, 2500 rows arrive as
            // 1000, 1000 and 500, and the short page ends the recursion. Exactly 2000 rows cost
            // one extra empty fetch.
            if (len == mLimit) {

                // Rows come newest first, so the next page holds only rows created before the last
                // row of this page.
                query.whereLessThan("createdAt", parseObjects.get(mLimit-1).getCreatedAt());

                count = getAllLocations(query, count);

                return count;

            }

        } catch (ParseException e) {
            // A failure on a later page is passed on, so the caller writes nothing.
            e.printStackTrace();
            throw e;
        }

        Log.i(TAG, "recursive calls done " + count);

        return count;
    }

    /**
     * The truncate comes before the inserts, so the table holds only what this run collected.
     */
    private void handleResults(){

        //instantiate location datasource
         SQLiteLocationDataSource ds = new SQLiteLocationDataSource(mContext);
        //truncate locations
         ds.truncateLocations();

        //run location inserts
        ds.runLocationInserts(mContentValues);


    }

    public void clearAll(){
        new SQLiteLocationDataSource(mContext).truncateLocations();
    }

    public List<SBNUser> getUsers(){
        //instantiate user datasource
        SQLiteUserDataSource sqLiteUserDataSource = new SQLiteUserDataSource(mContext);
        //get all users
        List<SBNUser> users = sqLiteUserDataSource.getUsers();
        //return users list
        return users;

    }
}
