package torrotro.combustible.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that FragmentUnitDetailOBDII puts into its ViewPager, so that a page change slides
 * slowly instead of jumping.
 */
public class ViewPagerScroller extends Scroller {

    private static final int DURATION = 1000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
