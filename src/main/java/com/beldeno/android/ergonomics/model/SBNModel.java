package com.beldeno.android.ergonomics.model;

import android.content.Context;
import android.os.AsyncTask;

import com.beldeno.android.ergonomics.callbacks.RequestCallback;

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

    /**
     * Saves the model in the background, then reports to the callback, if any.
     */
    static void saveInBackground(final SBNModel model, final Context context, final RequestCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return model.saveToParseForeground(context);
            }

            @Override
            protected void onPostExecute(String objectId) {
                if (callback == null)
                    return;
                if (objectId != null)
                    callback.success();
                else
                    callback.error();
            }
        }.execute();
    }
}
