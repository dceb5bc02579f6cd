package com.beldeno.android.ergonomics.manager;

/**
 * Shared sync contract for the location, recommendation and user managers.
 */
public interface SBNDataManager {
    //pull from the remote store into the local one
    public boolean getRemoteInForeground();
    //clear local store
    public void clearAll();
}
