// Stand-in for MPAndroidChart (not served by any registry): a View that draws a pie of its entries, labelled by the data's value formatter and their own labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sweeps one arc per entry, starting from the rotation angle, in proportion to the entry's
 * absolute value, and pulls highlighted slices outward. It then covers the middle with the hole
 * and writes each value and entry label at mid-slice. The last centre and radius are kept so that
 * a tap can be traced back to a slice by its angle.
 */
public class PieChart extends BaseChart {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("0.0");
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private List<Entry> highlighted = new ArrayList<>();
    private String centerText;
    private int centerTextColor = Color.BLACK;
    private float lastCx, lastCy, lastRadius;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = new ArrayList<>();
        invalidate();
    }

    /** Drops the data, so the chart draws empty. */
    public void clear() {
        setData(null);
    }

    /** The value handed to the formatter becomes the slice's share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the pie's radius: a half-transparent ring drawn around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    /** Accepted and ignored: the stand-in does not turn the pie by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** A tap on a slice highlights it (drawn pulled out); a tap elsewhere clears the highlight. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    /** Highlights the slices of these entries; null clears the highlight. */
    public void highlightValues(Entry[] entries) {
        highlighted = entries == null ? new ArrayList<Entry>() : new ArrayList<>(Arrays.asList(entries));
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    @Override
    void legendItems(List<Integer> colors, List<String> labels) {
        if (data != null && data.getDataSet() != null) {
            colors.add(data.getDataSet().getColor(0));
            labels.add(data.getDataSet().getLabel());
        }
    }

    private float total() {
        float total = 0;
        for (PieEntry e : data.getDataSet().getEntries()) {
            total += Math.abs(e.getY());
        }
        return total;
    }

    @Override
    void drawContent(Canvas canvas, RectF content) {
        float pull = 8 * dp;
        lastCx = content.centerX();
        lastCy = content.centerY();
        lastRadius = Math.min(content.width(), content.height()) / 2 - pull;
        float r = lastRadius;
        if (data != null && data.getDataSet() != null && total() > 0 && r > 0) {
            List<PieEntry> entries = data.getDataSet().getEntries();
            float total = total();
            float angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.abs(entries.get(i).getY()) / total * 360f;
                double mid = Math.toRadians(angle + sweep / 2);
                float off = highlighted.contains(entries.get(i)) ? pull : 0;
                float cx = lastCx + off * (float) Math.cos(mid), cy = lastCy + off * (float) Math.sin(mid);
                paint.setColor(data.getDataSet().getColor(i));
                canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), angle, sweep, true, paint);
                angle += sweep;
            }
            if (drawHole) {
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(lastCx, lastCy, r * transparentCircleRadius / 100, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(lastCx, lastCy, r * holeRadius / 100, paint);
            }
            paint.setTextSize(data.getValueTextSize() * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(data.getValueTextColor());
            float labelRadius = drawHole ? r * (1 + holeRadius / 100) / 2 : r * 0.65f;
            angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry e = entries.get(i);
                float sweep = Math.abs(e.getY()) / total * 360f;
                double mid = Math.toRadians(angle + sweep / 2);
                float value = usePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
                String label = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value, e, 0, viewPortHandler)
                        : defaultFormat.format(value);
                float x = lastCx + labelRadius * (float) Math.cos(mid), y = lastCy + labelRadius * (float) Math.sin(mid);
                canvas.drawText(label, x, y + paint.getTextSize() / 3, paint);
                if (e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), x, y + paint.getTextSize() * 1.5f, paint);
                }
                angle += sweep;
            }
        }
        if (centerText != null) {
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(centerTextColor);
            String[] lines = centerText.split("\n");
            float y = lastCy - (lines.length - 1) * paint.getTextSize() * 0.6f + paint.getTextSize() / 3;
            for (String line : lines) {
                canvas.drawText(line, lastCx, y, paint);
                y += paint.getTextSize() * 1.2f;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !highlightPerTap || data == null || data.getDataSet() == null || total() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - lastCx, dy = event.getY() - lastCy;
            double dist = Math.hypot(dx, dy);
            Entry hit = null;
            if (dist <= lastRadius && !(drawHole && dist < lastRadius * holeRadius / 100)) {
                float a = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
                a = ((a % 360) + 360) % 360;
                float total = total();
                for (PieEntry e : data.getDataSet().getEntries()) {
                    a -= Math.abs(e.getY()) / total * 360f;
                    if (a < 0) {
                        hit = e;
                        break;
                    }
                }
            }
            highlightValues(hit == null || highlighted.contains(hit) ? null : new Entry[]{hit});
            performClick();
        }
        return true;
    }
}
