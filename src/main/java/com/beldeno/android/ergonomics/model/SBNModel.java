package com.beldeno.android.ergonomics.model;

import android.content.Context;

/**
 * A record that is saved to Parse, in the background or blocking on the caller's thread.
 */
public interface SBNModel {

    /**
     * Blocks until saved; returns the Parse objectId, or null when the save failed.
     */
    String saveToParseForeground(Context context);

    void saveToParse(Context context);

    /**
     * True when the record holds what it needs to be saved.
     */
    boolean isReady();
}
