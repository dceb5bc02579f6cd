/*
 * Sets up Crashlytics crash reporting through Fabric when the app starts. Keeps two process-wide
 * caches, the location tree and a map from user object id to full name. Both are built on first
 * request and kept until cleared or replaced.
 */
package com.beldeno.android.ergonomics;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.model.LocationTree;
import com.beldeno.android.ergonomics.model.SBNUser;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SBN extends Application {


    private LocationTree locationTree;

    private HashMap<String, String> userNames;

    /**
     * Only the LocationTree instance is cached; getTree is called again on every request, with
     * this Application as context.
     */
    public Map<String, Map<String, List>> getLocationTree() {
        if (locationTree == null) {
            locationTree = LocationTree.getInstance();
        }

        return locationTree.getTree(this);
    }

    public void invalidateLocationTree() {
        locationTree = null;
    }

    public HashMap<String, String> getUserNames(Context context) {

        // Built once from UserManager's user list as first name, space, last name; a duplicate
        // object id keeps the later user. Later calls ignore the context and return the same map
        // until setUserNames replaces it; passing null forces a rebuild.
        if (userNames == null) {
            userNames = new HashMap<String, String>();
            UserManager userManager = new UserManager(context);
            List<SBNUser> users = userManager.getUsers();
            for (SBNUser user : users) {
                userNames.put(user.getObjectId(), user.getFirstName() + " " + user.getLastName());
            }
        }

        return userNames;

    }

    public void setUserNames(HashMap<String, String> userNames) {
        this.userNames = userNames;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(this, new Crashlytics());
    }
}
