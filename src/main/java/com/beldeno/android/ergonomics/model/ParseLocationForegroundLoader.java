/*
 * Copies active Location objects from Parse into the local SQLite locations table. doInForeground
 * builds a newest-first query, counts its matches, then calls getAllLocations, which fetches pages
 * of up to 1000 recursively and appends a row for each object with a primary to the shared
 * mContentValues list. Once every page is in, the table is truncated and refilled from that list,
 * and the application's location tree is invalidated. Parse find and count block the calling
 * thread.
 */
package com.beldeno.android.ergonomics.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.SBN;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads active locations from Parse into the local SQLite store in the foreground
 */
public class ParseLocationForegroundLoader  {

    private final String TAG = "ParseLocationForegroundLoader";
    private Context mContext;
    private int mCount = 0;
    private int mCurrent = 0;
    private int mLimit = 1000;
    private final List<ContentValues> mContentValues = new ArrayList<ContentValues>();
    private ProgressDialog mDialog;

    public ParseLocationForegroundLoader(Context context){
        mContext = context;
    }

    public void doInForeground()   {

            try {

                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Location");
                query.whereEqualTo("active", true);
                // cap each page at 1000... getAllLocations keeps pulling
                // pages until one comes back not capped
                query.setLimit(mLimit);
                query.orderByDescending("createdAt");
                // mCount only feeds the progress percentage. A ParseException here or from any page
                // skips the rest and leaves the table untouched. Rows of an earlier run are dropped.
                mCount = query.count();
                mContentValues.clear();
                getAllLocations(query, 0);

                SQLiteLocationDataSource ds = new SQLiteLocationDataSource(mContext);
                // Truncation happens only after every page was fetched, because a failed fetch
                // throws before this point and skips the write.
                ds.truncateLocations();
                ds.runLocationInserts(mContentValues);
                ds.getLocationCount();

                try {
                    // This needs mContext to be an Activity whose application is SBN. Otherwise
                    // the exception is logged and the freshly written rows stay.
                    SBN sbn = (SBN) ((Activity)mContext).getApplication();

                    sbn.invalidateLocationTree();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return;

    }
    /**
     * Returns the running total of fetched objects, including those skipped for lacking a primary.
     * The count argument carries the total from earlier pages.
     */
    private int getAllLocations(ParseQuery query, int count) throws ParseException {


        try {
            List<ParseObject> parseObjects = query.find();

            int len = parseObjects.size();

            count += len;

            Log.i(TAG, "inside count" + len);

            //update progress percentage
            Float f = new Float(count);
            Float c = new Float(mCount);
            // For example, 2000 fetched of 2500 counted gives 0.8, so mCurrent becomes 80.
            Float px = f / c;
            mCurrent = (int) (100 * px);



            for (int i = 0; i < parseObjects.size(); i++) {

                //skip locations without a primary
                if (parseObjects.get(i).get("primary") != null) {
                    ContentValues tmp = new ContentValues();
                    // A failure while building one row drops only that row, and the loop goes on.
                    try {

                        tmp.put("p_object_id", parseObjects.get(i).getObjectId());
                        tmp.put("primary_loc", parseObjects.get(i).getString("primary"));
                        // A missing secondary or tertiary is stored as an empty string, not null.
                        tmp.put("secondary_loc", (parseObjects.get(i).getString("secondary") == null) ? "" : parseObjects.get(i).getString("secondary"));
                        tmp.put("tertiary_loc", (parseObjects.get(i).getString("tertiary") == null) ? "" : parseObjects.get(i).getString("tertiary"));


                        mContentValues.add(tmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // A full page means more may follow. A shorter or empty page ends the recursion.
            if (len == mLimit) {

                // Index 999 is the last row of a full page. Because pages are newest first, the
                // next fetch gets only rows created strictly before it.
                query.whereLessThan("createdAt", parseObjects.get(999).getCreatedAt());

                count = getAllLocations(query, count);

                return count;

            }

        } catch (ParseException e) {
            // A failed page ends the recursion and is passed on, so doInForeground writes nothing.
            e.printStackTrace();
            throw e;
        }

        Log.i(TAG, "recursive calls done " + count);

        return count;
    }

}
