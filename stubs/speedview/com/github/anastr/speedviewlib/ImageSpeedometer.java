// Stand-in for SpeedView (not served by any registry): a View that draws tick labels on a 270-degree dial and its indicator image turned to the speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Indicators.ImageIndicator;
import com.github.anastr.speedviewlib.util.OnPrintTickLabel;

public class ImageSpeedometer extends View {
    private static final int MAX_SPEED = 100;
    private static final int TICK_STEP = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageIndicator indicator;
    private OnPrintTickLabel onPrintTickLabel;
    private int speed;

    public ImageSpeedometer(Context context) {
        this(context, null);
    }

    public ImageSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndicator(ImageIndicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    /** Gives the tick labels' text; without it each tick shows its speed. */
    public void setOnPrintTickLabel(OnPrintTickLabel onPrintTickLabel) {
        this.onPrintTickLabel = onPrintTickLabel;
        invalidate();
    }

    /** Turns the indicator to speed, kept within 0..100. */
    public void speedTo(int speed) {
        this.speed = Math.max(0, Math.min(MAX_SPEED, speed));
        invalidate();
    }

    /** Clockwise from 3 o'clock: 0 is at 135 degrees (lower left), 100 at 405 (lower right). */
    private static float angleOf(int speed) {
        return 135f + 270f * speed / MAX_SPEED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float labelRadius = size / 2 - paint.getTextSize();
        for (int i = 0; i * TICK_STEP <= MAX_SPEED; i++) {
            int tick = i * TICK_STEP;
            String label = onPrintTickLabel != null ? onPrintTickLabel.getTickLabel(i, tick) : String.valueOf(tick);
            if (label != null && !label.isEmpty()) {
                double a = Math.toRadians(angleOf(tick));
                canvas.drawText(label, cx + labelRadius * (float) Math.cos(a),
                        cy + labelRadius * (float) Math.sin(a) + paint.getTextSize() / 3, paint);
            }
        }
        Drawable image = indicator != null ? indicator.getImage() : null;
        if (image == null || size <= 0) {
            return;
        }
        int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : (int) size;
        int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : (int) size;
        float scale = size / Math.max(w, h);
        int hw = (int) (w * scale / 2), hh = (int) (h * scale / 2);
        canvas.save();
        // The image points up (270 degrees) as drawn, so it turns by the difference.
        canvas.rotate(angleOf(speed) - 270f, cx, cy);
        image.setBounds((int) cx - hw, (int) cy - hh, (int) cx + hw, (int) cy + hh);
        image.draw(canvas);
        canvas.restore();
    }
}
