/*
 * Loads company settings and the current user's profile from the backend into LocalData, then
 * reports success. Building the object starts the chain. getCompany fetches every ClientInfo row
 * and stores each one, then downloads a logo if one is configured. It then calls getUserInfo,
 * which stores the user's fields and calls the RequestCallback. An error at either query is only
 * logged and ends the chain, so success is never called.
 */
package com.beldeno.android.ergonomics.data;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;

import java.util.Date;
import java.util.List;

public class UserDataFetcher {

	private Context mContext;
	
	private RequestCallback mRequestCallback;

	public UserDataFetcher(Context c,RequestCallback r) {
		
		mContext = c;
		mRequestCallback = r;
		
		// The constructor returns at once; the work finishes later in background callbacks.
		getCompany();
		
	}

	public void getCompany() {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ClientInfo");
		// NETWORK_ONLY skips any cached result, so this query fails when offline.
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

	    // Written before the query runs, so the timestamp is set even when the query fails.
	    LocalData.setLong(mContext, "12", System.currentTimeMillis());
		
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> allClientInfo, ParseException e) {
			    if (e == null) 
			    {
			    	// store every key/value pair of the client info
			    	for (ParseObject c: allClientInfo) {
			    		// Each row's key becomes a LocalData key; a later row with the same key
			    		// overwrites an earlier one.
			    		String key = c.getString("key");
			    		String value = c.getString("value");
			    		LocalData.setString(mContext, key,value);
			    	}
			    	
			    	// get a logo image URL
			    	if (!LocalData.getString(mContext, "defaultLogoImage", "").isEmpty())
			    	{
			    		String logoURL = LocalData.getString(mContext, "defaultLogoImage", "");
			    		FileDownloader.get(mContext, logoURL, new Callback<String>(){
	
							@Override
							public void result(String localPath) {
								// getUserInfo only starts after the download callback, so the logo
								// path is stored before the profile.
								LocalData.setString(mContext, "10", localPath);
								getUserInfo();
								
							}});
			    	}
			    	else
			    	{
						// With no logo configured, the stored path is cleared so an earlier logo
						// is not reused.
						LocalData.setString(mContext, "10", null);
			    		getUserInfo();
			    	}

			    } 
			    else 
			    {
			        e.printStackTrace();
			    }
				
			}});
		
	}

	public void getUserInfo()
	{
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.include("userInfo");
		// Requires a logged-in user; if getCurrentUser returns null this throws
		// NullPointerException.
		query.whereEqualTo("objectId",ParseUser.getCurrentUser().getObjectId());
		query.findInBackground(new FindCallback<ParseUser>() {
			
			@Override
			public void done(List<ParseUser> allusers, ParseException e) {
				if (e != null)
				{
					e.printStackTrace();
					return;
				}
				
				// include("userInfo") makes the query return the referenced object, so its fields
				// can be read here; only the first result is used.
				ParseObject userInfo = (ParseObject) allusers.get(0).get("userInfo");
				
				String firstName = userInfo.getString("firstName");
				String lastName = userInfo.getString("lastName");
				String group = userInfo.getString("group");
				String role = userInfo.getString("roleName");
				String title = userInfo.getString("title");
				Date updated = userInfo.getUpdatedAt();
				
				// A null first or last name is joined as the text "null", e.g. "Ann null".
				LocalData.setString(mContext, "4", firstName + " " + lastName);
				LocalData.setString(mContext, "5", updated.toString());
				LocalData.setString(mContext, "6", group);
				LocalData.setString(mContext, "7", role);
				LocalData.setString(mContext, "8", title);
				
				mRequestCallback.success();
			}});
		
	}

}
