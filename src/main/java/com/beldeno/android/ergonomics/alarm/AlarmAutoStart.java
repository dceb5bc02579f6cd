/*
 * On device boot, schedules the repeating sync alarm unless the paused flag stored under key 11 is
 * set. When it does schedule, it records BOOT under alarmSetter.
 */
package com.beldeno.android.ergonomics.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldeno.android.ergonomics.data.LocalData;

public class AlarmAutoStart extends BroadcastReceiver {

    private static final String TAG = "AlarmAutoStart";
    AlarmSetter alarmSetter = new AlarmSetter();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than boot-completed is ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Log.i(TAG, "boot complete");
            //START THE ALARM THAT REPEATEDLY SHOULD START UP
            //THE BACKGROUND SERVICE
            final boolean appPaused = LocalData.getBoolean(context, "11");
            if(appPaused) {
                Log.i(TAG, "app paused so do not set alarm");
            } else {
                alarmSetter.setAlarm(context);
                LocalData.setString(context, "alarmSetter", "BOOT");
                Log.i(TAG, "app ready - set alarm");
            }
        }
    }
}
