package torrotro.combustible.infinite_carousel_promotions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Root of a page of the promotions carousel (fragment_promotions_viewpager_item). */
public class MyLinearLayoutPromotions extends LinearLayout {

    public MyLinearLayoutPromotions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
