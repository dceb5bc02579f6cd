/*
 * Schedules and cancels the inexact repeating broadcast to AlarmReceiver. It records the outcome
 * in the flag stored under key 11: false once the alarm is set, and true when the alarm is
 * cancelled or scheduling throws.
 */
package com.beldeno.android.ergonomics.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldeno.android.ergonomics.data.LocalData;

public class AlarmSetter {

    private static final String TAG = "AlarmSetter";
    /**
     * Set as the intent data in both setAlarm and cancelAlarm. Together with the same component
     * and request code, it makes the two PendingIntents match, so cancel finds the alarm set here.
     */
    public static String ALARM_URI_STRING = "custom://com.beldeno.android.inspect.alarm.provider";




    public void setAlarm(Context context){
        setAlarm(context, 0, 0);
    }
    public void setAlarm(Context context, long startOffset, long additionalBuffering){
        Log.i(TAG, "setting alarm");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setData(Uri.parse(ALARM_URI_STRING));
        PendingIntent pi = PendingIntent.getBroadcast(context, 666, intent, 0);
        // The first run comes at now plus startOffset, and runs repeat every half hour plus
        // additionalBuffering, both in milliseconds. For example, an offset of 60000 with no
        // buffering starts in one minute and repeats about every 30 minutes.
        long startAt = System.currentTimeMillis() + startOffset;
        long repeatAt = AlarmManager.INTERVAL_HALF_HOUR + additionalBuffering;

        try {
            // An RTC alarm does not wake a sleeping device, so a run waits until the device is
            // next awake, and the inexact schedule lets the system shift runs to batch them with
            // other alarms.
            am.setInexactRepeating(AlarmManager.RTC, startAt, repeatAt, pi);
            LocalData.setBoolean(context, "11", false);
            Log.i(TAG, "alarm set");
        } catch (Exception e){
            Log.i(TAG, "Alarm Setting Exception thrown...");
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
            LocalData.setBoolean(context, "11", true);
            Log.i(TAG, "alarm setting failed");
        }


    }

    public void cancelAlarm(Context context){
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setData(Uri.parse(ALARM_URI_STRING));
        PendingIntent sender = PendingIntent.getBroadcast(context, 666, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        LocalData.setBoolean(context, "11", true);
    }
}
