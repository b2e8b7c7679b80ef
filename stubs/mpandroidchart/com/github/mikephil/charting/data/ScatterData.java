// Stand-in for MPAndroidChart (not served by any registry): the data set of a scatter chart.
package com.github.mikephil.charting.data;

public class ScatterData {
    private final ScatterDataSet dataSet;

    public ScatterData(ScatterDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public ScatterDataSet getDataSet() {
        return dataSet;
    }
}
