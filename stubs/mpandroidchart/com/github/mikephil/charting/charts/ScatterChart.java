// Stand-in for MPAndroidChart (not served by any registry): a View that draws its data set's points as squares, with x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.List;

/**
 * Draws each entry of its single data set as a fixed 10dp square, in a range padded by half an x
 * unit and a tenth of the y span. No y axis labels are drawn, where MPAndroidChart shows left and
 * right y axes by default.
 */
public class ScatterChart extends BaseChart {
    public enum ScatterShape { SQUARE }

    private final XAxis xAxis = new XAxis();
    private ScatterData data;
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;

    public ScatterChart(Context context) {
        this(context, null);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ScatterData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Values are written next to the points only while there are at most this many. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Accepted and ignored: the stand-in has no dragging. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Accepted and ignored: the stand-in has no zooming. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Accepted and ignored: the stand-in has no zooming. */
    public void setPinchZoom(boolean enabled) {
    }

    @Override
    void legendItems(List<Integer> colors, List<String> labels) {
        if (data != null && data.getDataSet() != null) {
            colors.add(data.getDataSet().getColor(0));
            labels.add(data.getDataSet().getLabel());
        }
    }

    @Override
    void drawContent(Canvas canvas, RectF content) {
        ScatterDataSet set = data != null ? data.getDataSet() : null;
        if (set == null || set.getEntries().isEmpty()) {
            return;
        }
        List<Entry> entries = set.getEntries();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        minX -= 0.5f;
        maxX += 0.5f;
        float padY = maxY > minY ? (maxY - minY) * 0.1f : 1f;
        minY -= padY;
        maxY += padY;
        float size = 10 * dp;
        RectF plot = new RectF(content);
        plot.bottom -= xAxis.getTextSize() * dp * 1.6f;
        if (plot.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        drawXAxis(canvas, xAxis, plot, minX, maxX);
        boolean values = set.isDrawValuesEnabled() && entries.size() <= maxVisibleValueCount;
        paint.setTextSize(9 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = xPx(e.getX(), minX, maxX, plot);
            float y = plot.bottom - (e.getY() - minY) / (maxY - minY) * plot.height();
            paint.setColor(set.getColor(i));
            canvas.drawRect(x - size / 2, y - size / 2, x + size / 2, y + size / 2, paint);
            if (values) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(VALUE_FORMAT.format(e.getY()), x, y - size, paint);
            }
        }
    }
}
