package torrotro.combustible.infinite_carousel_payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Root of a page of the payment carousel (viewpager_infinite_carousel, id root). */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
