package com.beldeno.android.ergonomics.model;

import android.content.Context;

import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;

import java.util.List;

/**
 * The app's access to the locations stored on the device. Downloading them from Parse is
 * manager.LocationManager's job.
 */
public class SBNLocationManager {

    private SQLiteLocationDataSource mDataSource;

    public SBNLocationManager(Context context) {
        mDataSource = new SQLiteLocationDataSource(context);
    }

    public List<SBNLocation> allLocations() {
        return mDataSource.getAllLocations();
    }

    /**
     * Null when no stored location has that object id.
     */
    public SBNLocation getByObjectId(String objectId) {
        return mDataSource.getLocationByObjectId(objectId);
    }

    /**
     * Null when no stored location has these three levels.
     */
    public String getObjectId(SBNLocation location) {
        return mDataSource.getLocationObjectId(location);
    }

    /**
     * Returns how many locations were deleted.
     */
    public int deleteAllLocations() {
        return mDataSource.truncateLocations();
    }

    public int countLocations() {
        return mDataSource.getLocationCount();
    }
}
