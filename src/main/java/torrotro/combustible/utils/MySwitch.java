package torrotro.combustible.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import torrotro.combustible.R;

/**
 * Slide-to-confirm switch (the payment screen's "slide to pay"): a track with its text and a thumb
 * that the user drags from one end to the other. Checked keeps the thumb at the start; dragging it
 * all the way to the end unchecks the switch, and dragging it back checks it again. A drag that
 * stops short springs back and changes nothing.
 */
public class MySwitch extends CompoundButton {

    /** The payment screen implements it; the switch calls no such listener. */
    public interface OnChangeAttemptListener {
        void onChangeAttempted(boolean isChecked);
    }

    private Drawable thumb;
    private boolean clickDisabled;
    private boolean fixated;
    private boolean dragging;
    private float grab;
    private float thumbLeft;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public MySwitch(Context context) {
        this(context, null);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Taps no longer toggle the switch; only a slide does. */
    public void disableClick() {
        clickDisabled = true;
    }

    /** A fixated switch keeps its state: a completed slide changes nothing. */
    public void fixate(boolean fixate) {
        fixated = fixate;
    }

    /** The thumb's picture. */
    public void setAsdThumb(Drawable drawable) {
        thumb = drawable;
        invalidate();
    }

    @Override
    public boolean performClick() {
        if (clickDisabled) {
            return false;
        }
        return super.performClick();
    }

    private float travel() {
        return Math.max(0, getWidth() - getHeight());
    }

    private float restingLeft() {
        return isChecked() ? 0 : travel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                thumbLeft = restingLeft();
                dragging = x >= thumbLeft && x <= thumbLeft + getHeight();
                grab = x - thumbLeft;
                if (dragging && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbLeft = Math.max(0, Math.min(travel(), x - grab));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // the far end is reached within a tenth of the way
                    boolean reached = isChecked() ? thumbLeft >= travel() * 0.9f : thumbLeft <= travel() * 0.1f;
                    if (reached && !fixated) {
                        setChecked(!isChecked());
                    }
                    invalidate();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        track.set(0, 0, getWidth(), height);
        trackPaint.setColor(ContextCompat.getColor(getContext(), isEnabled() ? R.color.colorButton : R.color.switch_track_disabled));
        canvas.drawRoundRect(track, height / 2, height / 2, trackPaint);

        TextPaint textPaint = getPaint();
        textPaint.setColor(ContextCompat.getColor(getContext(), isEnabled() ? R.color.white : R.color.switch_text_disabled));
        textPaint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText();
        float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, textPaint);

        if (thumb != null) {
            int left = (int) (dragging ? thumbLeft : restingLeft());
            thumb.setBounds(left, 0, left + (int) height, (int) height);
            thumb.draw(canvas);
        }
    }
}
