package com.beldeno.android.ergonomics.manager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.model.SBNRecommendation;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteRecommendationDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls all Parse recommendations and replaces the local recommendation table with them.
 */
public class RecommendationManager implements SBNDataManager {

    private int mLimit;
    private int mCurrent = 0;
    private int mCount = 0;
    private String TAG = "RecommendationManager";
    private Context mContext;
    private List<ParseObject> recommendations;
    private final List<ContentValues> mContentValues = new ArrayList<ContentValues>();

    public RecommendationManager(Context context){
        recommendations = new ArrayList<ParseObject>();
        mLimit = 1000;
        mContext = context;

    }
    private ParseQuery getQuery(){
        //instantiates query
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Recommendation");
        //only pull from network
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        //order ascending
        query.orderByAscending("recommendationTitle");
        // equal titles keep one order across pages
        query.addAscendingOrder("objectId");
        //set page limit at 1000
        query.setLimit(mLimit);
        return query;
    }
    public boolean getRemoteInForeground(){
        Boolean ok = false;
        // ok stays false when count or a page fetch throws a ParseException, and the local table
        // is then left untouched. Rows from an earlier run are dropped first.
        recommendations.clear();
        mContentValues.clear();
        try {
            //get query
            ParseQuery query = getQuery();
            //count query
            mCount = query.count();
            //get all recommendations counting from 0
            this.getAllRecommendations(query, 0);
            //when complete handle results
            this.handleResults(this.recommendations);
            // ok is true only when every page was fetched and the rows were handed to the store.
            ok = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ok;
    }
    /**
     * A row whose fields throw is skipped, and missing fields go in as null. Truncate runs before
     * the inserts, so the table holds only this run's rows.
     */
    private void handleResults(List<ParseObject> recommendations){
        for (ParseObject recommendation : recommendations){
            //for each recommendation in recommendations instantiate new content value
            ContentValues tmp = new ContentValues();
            //get content value and insert into content value array
            try {
                tmp.put("p_object_id", recommendation.getObjectId());
                tmp.put("title", recommendation.getString("recommendationTitle"));
                tmp.put("text", recommendation.getString("recommendationText"));
                tmp.put("category",recommendation.getString("recommendationCategory"));

                mContentValues.add(tmp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.i(TAG, "ContentValues.size " + mContentValues.size());

        //run inserts
        Log.i(TAG, "running inserts");
        //check time
        long s = System.currentTimeMillis();
        //insantiate RecommendationDataSource
        SQLiteRecommendationDataSource sqLiterecommendationDataSource = new SQLiteRecommendationDataSource(mContext);
        //truncate DB
        sqLiterecommendationDataSource.truncate();
        // run inserts on the DB
        sqLiterecommendationDataSource.runRecommendationInserts(mContentValues);
        // Elapsed time covers the truncate and the inserts together.
        Log.i(TAG, "inserts took " + (System.currentTimeMillis() - s) + " ms");

    }
    public void clearAll(){
        SQLiteRecommendationDataSource sqLiterecommendationDataSource = new SQLiteRecommendationDataSource(mContext);
        sqLiterecommendationDataSource.truncate();
    }

    public List<SBNRecommendation> getRecommendations(){
        //instantiate datasource
        SQLiteRecommendationDataSource sqLiterecommendationDataSource = new SQLiteRecommendationDataSource(mContext);
        //get recommendations
        List<SBNRecommendation> recommendations = sqLiterecommendationDataSource.getRecommendations();
        //return recommendations
        return recommendations;

    }
    //local function to get recommendations recursively
    private int getAllRecommendations(ParseQuery query, int count) throws ParseException {

        try {
            //find recommendations
            List<ParseObject> parseObjects = query.find();
            //count
            int len = parseObjects.size();
            //increment count
            count += len;

            Log.i(TAG, "inside count" + len);

            //update progress percentage
            Float px = new Float((float) count / mCount);
            // Whole percent, e.g. 500 of 1200 gives 41 because the cast truncates.
            mCurrent = (int) (100 * px);


            //append recommendations
            recommendations.addAll(parseObjects);

            // Only a full page can have more behind it, so recursion stops at the first page
            // shorter than mLimit.
            if (len == mLimit) {

                // Skips the rows fetched so far before fetching again, in the same title order.
                query.setSkip(count);

                count = getAllRecommendations(query, count);

                return count;

            }
        } catch (ParseException e) {
            // A failed page is passed on, so the caller writes nothing.
            e.printStackTrace();
            throw e;
        }

        Log.i(TAG, "recursive calls done " + count);

        return count;
    }
}
