/*
 * Draws a row of star bitmaps as a rating. Whole stars are filled, the star holding the fractional
 * part is clipped, and all filled stars are tinted by the overall score. The constructor reads
 * indicator, rating and type from styled attributes, then init loads the small or normal bitmap
 * set. onMeasure sizes the view to the stars and onDraw paints them one at a time. Unless
 * indicator mode is on, touch moves and releases set a whole-star rating, which is reported to an
 * optional listener.
 */
package torrotro.combustible.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import torrotro.combustible.R;

public class ColoredRatingBar extends View {

    private static final String TAG = "ColoredRatingBar";

    private static final int NORMAL = 0;
    private static final int SMALL = 1;

    /**
     * Filled-star bitmaps indexed by colour band: 0 for low, 1 for middle and 2 for high ratings,
     * as chosen by getRatedStar.
     */
    Bitmap[] drawables;
    /**
     * Empty-star bitmap, used for unfilled stars and for the unfilled part of a partial star; it
     * is also the size reference for measuring and for mapping touches.
     */
    Bitmap progressBackground;

    private boolean mIndicator;
    private int mNumStars = 5;
    /**
     * setRating clamps this above to mNumStars but not below, so a negative value draws every star
     * empty.
     */
    private float mRating = 0.0f;
    private int mType;
    private OnRatingBarChangeListener mOnRatingBarChangeListener;

    Context mContext;

    public ColoredRatingBar(Context context) {
        this(context, null);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.coloredRatingBarStyle);
    }

    public int getType() {
        return mType;
    }

    public void setType(int newType) {
        mType = newType;
    }

    public ColoredRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Attributes are read by styleable index; missing ones default to an interactive bar, a
        // rating of -1 and the SMALL type.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredRatingBar, defStyle, 0);
        final boolean indicator = a.getBoolean(4, false);
        final float rating = a.getFloat(5, -1);
        final int type = a.getInt(2, SMALL);

        a.recycle();

        // setType must run before init, since init picks the bitmap set from mType. The rating
        // dispatch here reaches no listener, because none is registered yet.
        setIndicator(indicator);
        setRating(rating);
        setType(type);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        final Resources res = getResources();
        // Any type other than SMALL, including NORMAL, falls through to the full-size bitmaps.
        if (mType == SMALL) {
            drawables = new Bitmap[]{
                    BitmapFactory.decodeResource(res, R.drawable.star_red_small),
                    BitmapFactory.decodeResource(res, R.drawable.star_orange_small),
                    BitmapFactory.decodeResource(res, R.drawable.star_on_small)};
            progressBackground = BitmapFactory.decodeResource(res, R.drawable.star_off_small);
        } else {
            drawables = new Bitmap[]{
                    BitmapFactory.decodeResource(res, R.drawable.star_red),
                    BitmapFactory.decodeResource(res, R.drawable.star_orange),
                    BitmapFactory.decodeResource(res, R.drawable.star_on)};
            progressBackground = BitmapFactory.decodeResource(res, R.drawable.star_off);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mNumStars; ++i) {
            drawStar(canvas, i);
        }
    }

    /**
     * Draws star number index at x = index times the star width. Example with rating 2.5: stars 0
     * and 1 pass the first test and are drawn full, star 2 gets i = 0.5 and is split, and stars 3
     * and 4 have i <= 0 and are drawn empty.
     */
    private void drawStar(Canvas canvas, int index) {
        final float i = mRating - index;

        Bitmap starBmp = getRatedStar();
        if (index + 1 < mRating) {
            canvas.drawBitmap(starBmp, index * starBmp.getWidth(), 0.0f, null);
        } else if (i > 0 && i <= 1) {
            final int w = starBmp.getWidth();
            final int h = starBmp.getHeight();

            // The left part comes from the filled bitmap and the right part from the empty one; a
            // 40 px star with i = 0.25 gives 10 px filled and 30 px empty.
            int ratedW = (int) (starBmp.getWidth() * i);
            int unratedW = w - ratedW;

            if (ratedW > 0) {
                Bitmap bmp = Bitmap.createBitmap(starBmp, 0, 0, ratedW, h);
                canvas.drawBitmap(bmp, index * w, 0.0f, null);
            }
            if (unratedW > 0) {
                Bitmap bmp = Bitmap.createBitmap(progressBackground, ratedW, 0, unratedW, h);
                canvas.drawBitmap(bmp, index * w + ratedW, 0.0f, null);
            }
        } else {
            canvas.drawBitmap(progressBackground, index * progressBackground.getWidth(), 0.0f, null);
        }
    }

    /**
     * The colour depends on the total rating, not on the star, so every filled star shares it. A
     * rating of 1.6 or below is red, up to 3.2 is orange, and anything higher uses the third
     * bitmap; for example, 2.5 gives orange.
     */
    private Bitmap getRatedStar() {
        if (mRating <= 1.6f) { // Red
            return drawables[0];
        } else if (mRating <= 3.2f) { // Orange
            return drawables[1];
        } else {
            return drawables[2];
        }
    }

    public int getNumStars() {
        return mNumStars;
    }

    public void setNumStars(int numStars) {
        mNumStars = numStars;
    }


    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    /**
     * Redraws and notifies the listener on every call, even when the value is unchanged; fromUser
     * tells the listener whether a touch caused the change.
     */
    void setRating(float rating, boolean fromUser) {
        if (rating > mNumStars) {
            mRating = mNumStars;
        } else {
            mRating = rating;
        }
        invalidate();
        dispatchRatingChange(fromUser);
    }

    /**
     * Whether this rating bar is only an indicator (and non-interactive).
     *
     * @return a boolean
     */
    public boolean isIndicator() {
        return mIndicator;
    }

    /**
     * Sets whether this rating bar should only be an indicator (and non-interactive).
     *
     * @param isIndicator
     */
    public void setIndicator(boolean isIndicator) {
        mIndicator = isIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (progressBackground != null) {
            // Requests star width times mNumStars by one star height, so five 40 x 40 stars ask
            // for 200 x 40; the parent's spec can then cap it.
            final int measuredWidth = resolveSizeAndState(progressBackground.getWidth() * mNumStars, widthMeasureSpec, 0);
            final int measuredHeight = resolveSizeAndState(progressBackground.getHeight(), heightMeasureSpec, 0);

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    private float slidePosition;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Indicator bars ignore touches and return false, so the event passes on.
        if (mIndicator) return false;

        int action = event.getAction();
        // ACTION_DOWN is not handled here, but returning true for it keeps the later move and up
        // events coming to this view.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            float position = getRelativePosition(event.getX());
            slidePosition = position;

            // Truncating and adding 1 makes a touch anywhere inside a star select that whole star;
            // with 40 px stars, x = 95 gives position 2.375 and rating 3.
            float rating = (int) position + 1;
            if (rating != mRating) {
                setRating(rating, true);
            }
        }
        return true;
    }

    /**
     * Converts x into star units and clamps it to the range 0 to mNumStars - 1, so touches left of
     * the view give rating 1 and touches past the end give mNumStars.
     */
    private float getRelativePosition(float x) {
        return Math.min(
                Math.max(x / (float) progressBackground.getWidth(), 0.0f),
                mNumStars - 1);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mOnRatingBarChangeListener = listener;
    }

    public OnRatingBarChangeListener getOnRatingBarChangeListener() {
        return mOnRatingBarChangeListener;
    }

    void dispatchRatingChange(boolean fromUser) {
        if (mOnRatingBarChangeListener != null) {
            mOnRatingBarChangeListener.onRatingChanged(this, getRating(), fromUser);
        }
    }

    public static interface OnRatingBarChangeListener {
        void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser);
    }
}
