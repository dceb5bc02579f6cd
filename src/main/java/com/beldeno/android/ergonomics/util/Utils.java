package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldeno.android.ergonomics.CONFIG;

/**
 * Small static helpers shared by the app: connectivity, camera, logging, views and e-mail checks.
 */
public class Utils {

    /**
     * True when the device has a connected network. Whether Parse is reachable over it is
     * ParseNetwork's question.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void sbnLog(String message) {
        sbnLog(CONFIG.GLOBAL_LOG_TAG, message);
    }

    public static void sbnLog(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Marks a menu row as visited: its texts turn bold and green, as the screens' makeGreen does
     * for a filled-in label.
     */
    public static void setViewAsVisited(Context context, View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                setViewAsVisited(context, g.getChildAt(i));
            }
        }
    }

    /**
     * An empty text is not a valid address.
     */
    public static boolean validEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
