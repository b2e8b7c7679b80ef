// Stand-in for MPAndroidChart (not served by any registry): the points of one scatter series and their shape.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.SQUARE;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** SQUARE is the only shape the stand-in draws. */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }
}
