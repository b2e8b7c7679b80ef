// Stand-in for MPAndroidChart (not served by any registry): what the charts share: description, legend, offsets, x axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the content area from the padding and the extra offsets, keeps a bottom band for the
 * legend and description, and lets the subclass draw into the rest. It then draws one
 * circle-and-label legend item for each pair the subclass gives back, with the description at the
 * bottom right.
 */
abstract class BaseChart extends View {
    static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.#");

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float dp;
    boolean touchEnabled = true;
    private final Legend legend = new Legend();
    private final RectF extraOffsets = new RectF();
    private Description description;

    BaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(left, top, right, bottom);
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Accepted and ignored: the stand-in has no dragging, so nothing decelerates. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Adds a colour and a label per data set. */
    abstract void legendItems(List<Integer> colors, List<String> labels);

    /** Draws the data inside content. */
    abstract void drawContent(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        RectF content = new RectF(getPaddingLeft() + extraOffsets.left * dp, getPaddingTop() + extraOffsets.top * dp,
                getWidth() - getPaddingRight() - extraOffsets.right * dp,
                getHeight() - getPaddingBottom() - extraOffsets.bottom * dp);
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (legend.isEnabled()) {
            legendItems(colors, labels);
        }
        String text = description != null ? description.getText() : null;
        boolean hasText = text != null && !text.isEmpty();
        float size = 11 * dp;
        if (!colors.isEmpty() || hasText) {
            content.bottom -= size * 1.8f;
        }
        paint.setStyle(Paint.Style.FILL);
        if (content.width() > 0 && content.height() > 0) {
            drawContent(canvas, content);
        }
        paint.setTextSize(size);
        float y = content.bottom + size * 1.4f;
        float x = content.left;
        for (int i = 0; i < colors.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawCircle(x + size / 2, y - size / 3, size / 2, paint);
            x += size * 1.5f;
            String label = labels.get(i) != null ? labels.get(i) : "";
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + size;
        }
        if (hasText) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, content.right, y, paint);
        }
    }

    /** Where x falls across plot, for x in [minX, maxX]. */
    static float xPx(float x, float minX, float maxX, RectF plot) {
        return plot.left + (x - minX) / (maxX - minX) * plot.width();
    }

    /** Draws the labels under plot (in the band of height textSize * 1.6 below it) and the grid lines. */
    void drawXAxis(Canvas canvas, XAxis axis, RectF plot, float minX, float maxX) {
        float step = axis.getGranularity() > 0 ? axis.getGranularity() : 1f;
        paint.setTextSize(axis.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(dp);
        // A label and grid line go at every multiple of the granularity, where MPAndroidChart
        // thins the labels to its label count. They always sit below the plot, whereas its XAxis
        // defaults to the top.
        for (float x = (float) Math.ceil(minX / step) * step; x <= maxX; x += step) {
            float px = xPx(x, minX, maxX, plot);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            String label = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getFormattedValue(x) : VALUE_FORMAT.format(x);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, px, plot.bottom + axis.getTextSize() * dp * 1.2f, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    }
}
