// Stand-in for GoogleDirection (not served by any registry): turns a path's points into map polyline options.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class DirectionConverter {
    /** A polyline through the points, width in dp, in the given colour. */
    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> points, int width, int color) {
        float px = width * context.getResources().getDisplayMetrics().density;
        return new PolylineOptions().addAll(points).width(px).color(color);
    }
}
