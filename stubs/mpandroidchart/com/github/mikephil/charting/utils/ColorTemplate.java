// Stand-in for MPAndroidChart (not served by any registry): colour arrays for data sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * These three arrays hold five colours each, but not MPAndroidChart's own colour values.
 */
public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(211, 47, 47), Color.rgb(255, 160, 0), Color.rgb(56, 142, 60),
            Color.rgb(25, 118, 210), Color.rgb(123, 31, 162)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(144, 202, 249), Color.rgb(255, 204, 128), Color.rgb(165, 214, 167),
            Color.rgb(239, 154, 154), Color.rgb(206, 147, 216)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(38, 70, 83), Color.rgb(42, 157, 143), Color.rgb(233, 196, 106),
            Color.rgb(244, 162, 97), Color.rgb(231, 111, 81)};
}
