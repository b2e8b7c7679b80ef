// Stand-in for MPAndroidChart (not served by any registry): a chart's y axis; draws its value labels or not.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean drawLabels = true;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
