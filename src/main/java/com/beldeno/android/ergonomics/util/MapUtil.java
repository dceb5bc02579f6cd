package com.beldeno.android.ergonomics.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows a point in whatever map application handles geo: URIs.
 */
public class MapUtil {

    /**
     * For example 36.8, -119.7 and "Plant A" open "geo:36.8,-119.7?q=36.8,-119.7(Plant A)", a
     * marker labelled with the location name.
     */
    public static void showMap(Context context, double lat, double lon, String label) {
        String point = lat + "," + lon;
        Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(point + "(" + label + ")"));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
