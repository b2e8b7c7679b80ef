package torrotro.combustible.infinite_carousel_promotions;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of a promotions carousel page: draws its children scaled about its centre, so the
 * pager can show the current page bigger than its neighbours.
 */
public class MyLinearLayoutPromotions extends LinearLayout {

    private float scale = 1.0f;

    public MyLinearLayoutPromotions(Context context) {
        super(context);
    }

    public MyLinearLayoutPromotions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        this.scale = scale;
        this.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
