// Stand-in for MPAndroidChart (not served by any registry): a View that draws bars from its data sets, with x labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Draws each data set's entries as bars scaled between zero and the highest and lowest values,
 * with value texts, x labels from the shared base and labels for the right-hand axis only. With no
 * data it draws only the legend and description, where MPAndroidChart writes its no-data text
 * instead.
 */
public class BarChart extends BaseChart {
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private boolean drawGridBackground = true;
    private boolean drawValueAboveBar = true;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Its labels (the highest and lowest value) are drawn at the right of the bars. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Accepted; the stand-in always leaves half a bar of room at each end, so the bars fit. */
    public void setFitBars(boolean enabled) {
    }

    /** Accepted and ignored: the stand-in highlights nothing. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Grows the bars from the base line over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    void legendItems(List<Integer> colors, List<String> labels) {
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                colors.add(set.getColor(0));
                labels.add(set.getLabel());
            }
        }
    }

    @Override
    void drawContent(Canvas canvas, RectF content) {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        minX -= 0.5f;
        maxX += 0.5f;
        if (maxY == minY) {
            maxY = minY + 1;
        }
        float valueSize = data.getValueTextSize() * dp;
        RectF plot = new RectF(content);
        plot.top += valueSize * 1.5f;
        plot.bottom -= xAxis.getTextSize() * dp * 1.6f;
        // Only the right axis gets labels here, and only two. MPAndroidChart also draws a left y
        // axis with its own labels by default, and nothing here matches that.
        if (axisRight.isDrawLabelsEnabled()) {
            paint.setTextSize(10 * dp);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.DKGRAY);
            String top = VALUE_FORMAT.format(maxY), bottom = VALUE_FORMAT.format(minY);
            plot.right -= Math.max(paint.measureText(top), paint.measureText(bottom)) + 4 * dp;
            canvas.drawText(top, content.right, plot.top + 10 * dp, paint);
            canvas.drawText(bottom, content.right, plot.bottom, paint);
        }
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        drawXAxis(canvas, xAxis, plot, minX, maxX);
        float half = BAR_WIDTH / 2 * plot.width() / (maxX - minX);
        float zero = plot.bottom - (0 - minY) / (maxY - minY) * plot.height();
        paint.setTextSize(valueSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float cx = xPx(e.getX(), minX, maxX, plot);
                float top = plot.bottom - (e.getY() * phaseY - minY) / (maxY - minY) * plot.height();
                paint.setColor(set.getColor(i));
                canvas.drawRect(cx - half, Math.min(top, zero), cx + half, Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled()) {
                    // Above the bar's end for a positive bar drawn with values above, and so on.
                    boolean overEnd = drawValueAboveBar == (e.getY() >= 0);
                    float y = overEnd ? top - valueSize * 0.4f : top + valueSize * 1.1f;
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(VALUE_FORMAT.format(e.getY()), cx, y, paint);
                }
            }
        }
    }
}
