/*
 * Loads remote user data on an AsyncTask background thread and shows a horizontal, non-cancelable
 * progress dialog while it runs. initialize starts the task. doInBackground calls
 * UserManager.getRemoteInForeground and publishes progress messages. onProgressUpdate runs on the
 * main thread, creates the dialog on the first message, and sets the dialog's title and progress
 * from the shared mCount field. After the background work returns, onPostExecute dismisses the
 * dialog and calls success(); nothing in this class calls error().
 */
package com.beldeno.android.ergonomics.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.manager.UserManager;

public class DatabaseLoginInitializer {
    private Context mContext;
    private String TAG="DatabaseLoginInitializer";
    ProgressDialog mDialog;
    /**
     * Progress out of 100 shown by the bar; the background thread writes it, and the main thread
     * reads it when it handles each message.
     */
    private int mCount=25;

    public DatabaseLoginInitializer(Context context) {
        mContext = context;

    }

    public void initialize(final RequestCallback requestCallback) {



        AsyncTask<Void, String, String> loadDataTask = new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Set before publishing because report reads mCount for the bar, so "Loading
                // Users" is meant to show 75 of 100.
                mCount=75;
                publishProgress("Loading Users");
                // The steps below run only after this call returns.
                new UserManager(mContext).getRemoteInForeground();
                mCount=100;

                 mCount=100;
                publishProgress("Done Loading Database");

                return null;
            }

            @Override
            protected void onPostExecute(String  result) {
                super.onPostExecute(result);
                // mDialog was created when the first progress message was handled, and it is
                // closed before the caller hears of success.
                mDialog.dismiss();
                requestCallback.success();

            }

            @Override
            protected void onProgressUpdate(String... values) {
                Log.i(TAG,"onProgressUpdate "+values[0]);

                report(values[0]);

            }

            private void report(String msg) {
                Log.i(TAG,msg);
                // Built only for the first message; later messages reuse this dialog.
                if(mDialog==null) {
                    mDialog = new ProgressDialog(mContext);
                    mDialog.setCancelable(false);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setCancelable(false);
                    mDialog.setTitle("Loading...");
                    mDialog.show();
                }
                // Each message becomes the title; the body text is always the fixed string
                // "message".
                mDialog.setTitle(msg);
                mDialog.setMessage("message");
                mDialog.setMax(100);
                mDialog.setProgress(mCount);
                mDialog.show();

            }

        };
        // Returns at once; completion arrives later through requestCallback.success() on the main
        // thread.
        loadDataTask.execute();

    }


}
