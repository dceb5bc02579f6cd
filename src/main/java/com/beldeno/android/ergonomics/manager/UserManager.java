package com.beldeno.android.ergonomics.manager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.model.SBNUser;
import com.beldeno.android.ergonomics.model.sqlite.SQLiteUserDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the local user table with Parse users and the first and last names from userInfo.
 */
public class UserManager implements SBNDataManager {

    private int mLimit = 1000;
    private String TAG = "UserManager";
    private Context mContext;
    private final List<ContentValues> mContentValues = new ArrayList<ContentValues>();

    public UserManager(Context context){

        mContext = context;

    }

    /**
     * Pages of mLimit users in object id order, so getRemoteInForeground can read them all.
     */
    private ParseQuery getQuery(){
        //instantiate query
        ParseQuery query = ParseUser.getQuery();
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // include fetches the pointed userInfo object in the same query, so its fields can be read
        // below.
        query.include("userInfo");
        query.setLimit(mLimit);
        query.orderByAscending("objectId");
        return query;
    }

    public boolean getRemoteInForeground() {
        Boolean ok = false;
        // Rows from an earlier run are dropped first.
        mContentValues.clear();
        try {
            //get query
            ParseQuery query = getQuery();
            //find users, page after page until one comes back short
            List<ParseUser> users = new ArrayList<ParseUser>();
            List<ParseUser> page;
            do {
                query.setSkip(users.size());
                page = query.find();
                users.addAll(page);
            } while (page.size() == mLimit);
            //handle results
            this.handleResults(users);
            // ok is true only when every find succeeded and the rows were handed to the store.
            ok = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ok;
    }
    //handles user results
    private void handleResults(List<ParseUser> users){

        for (ParseObject user : users) {

            try {
                //instantiate new content value
                ContentValues tmp = new ContentValues();
                //check to make sure user info is there
                if (!user.has("userInfo")) {
                    Log.i("user lacking user info", user.getString("email"));
                }
                //get first name and last name from parse object
                ParseObject userInfo = (ParseObject) user.get("userInfo");

                // A user without userInfo throws here after the log above, and the catch drops
                // that user.
                String firstName = userInfo.getString("firstName");
                String lastName = userInfo.getString("lastName");
                //put in sqlite table
                tmp.put("p_object_id", user.getObjectId());
                tmp.put("first_name", firstName);
                tmp.put("last_name", lastName);

                mContentValues.add(tmp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

            Log.i(TAG, "ContentValues.size "+mContentValues.size());

            //run inserts
            Log.i(TAG, "running inserts");
            // Truncate runs before the inserts, so the table holds only this fetch's users. A
            // failed find never reaches here.
            long s = System.currentTimeMillis();
        //instantiate user datasource
         SQLiteUserDataSource sqLiteUserDataSource = new SQLiteUserDataSource(mContext);
        //truncate user table
         sqLiteUserDataSource.truncate();
        //run inserts
        sqLiteUserDataSource.runUserInserts(mContentValues);
            Log.i(TAG,"inserts took " + (System.currentTimeMillis() - s) + " ms");

     }

    public void clearAll(){
        //instantiate user datasource
        SQLiteUserDataSource sqLiteUserDataSource = new SQLiteUserDataSource(mContext);
        //truncate user table
        sqLiteUserDataSource.truncate();
    }
    public List<SBNUser> getUsers(){
        //instantiate user datasource
         SQLiteUserDataSource sqLiteUserDataSource = new SQLiteUserDataSource(mContext);
        //get users
         List<SBNUser> users = sqLiteUserDataSource.getUsers();
        //return users
        return users;
    }
}
