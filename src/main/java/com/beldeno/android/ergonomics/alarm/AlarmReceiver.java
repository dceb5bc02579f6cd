/*
 * Handles each firing of the repeating alarm. With no network it sends an error broadcast straight
 * away. Otherwise it holds a partial wake lock and checks whether a sync is due; if so, it pings
 * Parse off the main thread and runs the user sync when the ping is fast enough. On the network
 * path each outcome, the timeout timer included, ends in releaseProcess, which sends the
 * NEW_REPORT broadcast, stops the timer and releases the wake lock. The fields carry this state
 * between onReceive, the background task and the timer callback.
 */
package com.beldeno.android.ergonomics.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.parse.Parse;
import com.beldeno.android.ergonomics.CONFIG;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.util.ParseNetwork;
import com.beldeno.android.ergonomics.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "BeldeNo AlarmReceiver";
    /**
     * Stays null on the no-network path, and releaseProcess checks for that before releasing.
     */
    private PowerManager.WakeLock mWakeLock;
    private Context mContext;
    /**
     * Start time of this run; releaseProcess subtracts it from the current time to report the
     * runtime in milliseconds.
     */
    private long mStart;
    private Timer mTimer = new Timer();
    /**
     * Built fresh on each receive. Its extras go out with the NEW_REPORT broadcast, sent either
     * here when there is no network or from releaseProcess.
     */
    private Intent mReBroadcaster;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"_________alarm start_________");
        mReBroadcaster = new Intent();
        mReBroadcaster.setAction("com.beldeno.android.inspect.alarm.NEW_REPORT");
        Log.i(TAG, "BeldeNo - inspect - alarm received");
        mStart = System.currentTimeMillis();
        mContext = context;
        if(!Utils.isNetworkAvailable(mContext)){
            mReBroadcaster.putExtra("err", "no network data");
            // Returns without a wake lock or a timer, and no runtime extra is added on this path.
            mContext.sendBroadcast(mReBroadcaster);
        } else {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.beldeno.android.inspect.WAKELOCK");
            // Acquired with no timeout, so the lock is held until releaseProcess releases it; the
            // timer below limits how long that can take.
            mWakeLock.acquire();
            Log.i(TAG, "WAKE LOCK ACQUIRED");
            doSync();
            mTimer = new Timer();
            // If nothing has released the process by DATA_SYNC_TIMEOUT, this task does it and adds
            // a timed-out extra to the broadcast.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    Log.i(TAG, "[ TimerTask ] releaseProcess TIMEOUT OCCURED");
                    mReBroadcaster.putExtra("timed out in","120000 ms");
                    releaseProcess();
                }
            }, CONFIG.DATA_SYNC_TIMEOUT);
        }
    }

    protected void doSync() {
            Log.i(TAG, "do work...");
            // Parse is set up on every run from stored values: the value under key 2 is passed as
            // the application id and the value under key 1 as the client key.
            Parse.initialize(mContext, LocalData.getString(mContext, "2"), LocalData.getString(mContext, "1"));
            final long lastUpdate = LocalData.getLong(mContext , "12");
            Log.i(TAG, "BeldeNo - lastUpdate " + lastUpdate);
            // A sync is due only when the time stored under key 12 is more than one
            // DATA_SYNC_INTERVAL before now. That stored time moves forward only in onPostExecute
            // after a fast ping.
            if(lastUpdate < (System.currentTimeMillis() - CONFIG.DATA_SYNC_INTERVAL)){
                Log.i(TAG, "BeldeNo - time for update");
                //less than 2 seconds passes the speed test
                class NetworkOp extends AsyncTask<Void, Void, Long>{

                    @Override
                    protected Long doInBackground(Void... params) {
                        // The ping runs off the main thread; its result is read as a time in
                        // milliseconds. The user sync blocks on the network too, so it runs here
                        // when the ping passes the speed test.
                        Long time = ParseNetwork.pingParseForNetworkTime(mContext);
                        if (time <= CONFIG.DATA_SYNC_PARSE_SPEED) new UserManager(mContext).getRemoteInForeground();
                        return time;
                    }

                    @Override
                    protected void onProgressUpdate(Void... values) {
                    }

                    @Override
                    protected void onPostExecute(Long result) {
                        Log.i(TAG, "BeldeNo - parse speed test " + result + "ms");
                        // This uses the same threshold as doInBackground, so the user sync has run
                        // exactly when the else branch is taken.
                        if (result > CONFIG.DATA_SYNC_PARSE_SPEED) {
                            Log.i(TAG, "BeldeNo - network NOT OK");
                            releaseProcess();
                        } else {
                            Log.i(TAG, "BeldeNo - network OK!");
                            Log.i(TAG, "BeldeNo - *");
                            Log.i(TAG, "BeldeNo - * *");
                            Log.i(TAG, "BeldeNo - * * *");
                            Log.i(TAG, "BeldeNo - * * * *");
                            Log.i(TAG, "BeldeNo - * * *");
                            Log.i(TAG, "BeldeNo - * *");
                            Log.i(TAG, "BeldeNo - *");
                            Log.i(TAG, "BeldeNo - * *");
                            Log.i(TAG, "BeldeNo - * * *");
                            Log.i(TAG, "BeldeNo - * * * * " + " WOW! TIME FOR MAGIC!");
                            Log.i(TAG, "BeldeNo - * * *");
                            Log.i(TAG, "BeldeNo - * *");
                            Log.i(TAG, "BeldeNo - *");
                            Log.i(TAG, "BeldeNo - * *");
                            Log.i(TAG, "BeldeNo - * * *");
                            Log.i(TAG, "BeldeNo - * * * *");
                            Log.i(TAG, "BeldeNo - * * *");
                            Log.i(TAG, "BeldeNo - * *");
                            Log.i(TAG, "BeldeNo - *");

                            // The last-update time is saved only after a fast ping, so after a
                            // slow ping the next alarm tries again.
                            LocalData.setLong(mContext, "12", System.currentTimeMillis());
                            releaseProcess();
                        }
                    }
                }
                NetworkOp networkOp = new NetworkOp();
                networkOp.execute();
            } else{
                Log.i(TAG, "BeldeNo - not yet time for update");
                // Not yet due, so the run finishes at once and the report carries only the runtime
                // extra.
                releaseProcess();
            }
    }
    /**
     * Sends the report with the elapsed runtime, then stops the timeout timer and releases the
     * wake lock. The null and isHeld checks skip the release when there is no lock or it is
     * already released.
     */
    private void releaseProcess(){
        Log.i(TAG, "releaseProcess");
        final long runtime = System.currentTimeMillis() - mStart;
        mReBroadcaster.putExtra("runtime",""+runtime);
        mContext.sendBroadcast(mReBroadcaster);
        // cancel stops the timer from running any further task, and purge removes the cancelled
        // tasks from its queue.
        mTimer.cancel();
        mTimer.purge();
        if(mWakeLock != null && mWakeLock.isHeld()) {
            Log.i(TAG, "RELEASING WAKE LOCK");
            mWakeLock.release();
            Log.i(TAG,"_________alarm completed_________");
        }
    }
}
