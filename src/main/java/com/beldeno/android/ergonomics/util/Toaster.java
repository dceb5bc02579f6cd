package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public class Toaster {

    public static void pop(Context context, String message) {
        pop(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Callers pass either a Toast length constant or milliseconds (1500, 2500, 3000). A toast has
     * only its two lengths, about 2 s and 3.5 s, so milliseconds pick the nearer one.
     */
    public static void pop(Context context, String message, int duration) {
        if (duration > Toast.LENGTH_LONG) {
            duration = duration > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        Toast.makeText(context, message, duration).show();
    }
}
