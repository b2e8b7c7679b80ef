/*
 * Supplies one MyFragmentPromotions page for each entry in the application's premium promotion
 * list, passing the position and a fixed scale of 0.8. The list is taken from the application in
 * the constructor and sizes the pager through getCount. As a page-change listener, it only logs
 * the selected position.
 */
package torrotro.combustible.infinite_carousel_promotions;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.fragments.FragmentPromotions;
import torrotro.combustible.utils.GlobalVars;

public class MyPagerAdapterPromotions extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public MyPagerAdapterPromotions adapter;
    private float scale;
    protected String TAG = MyPagerAdapterPromotions.class.getName();
    private MyLinearLayoutPromotions cur = null;
    private MyLinearLayoutPromotions next = null;
    private FragmentManager fm;
    private FragmentPromotions context;

    public static ArrayList<HashMap<String,String>> listPromotionsPremium = new ArrayList<>();

    public MyPagerAdapterPromotions(FragmentPromotions context, FragmentManager fragmentManager) {
        super(fragmentManager);
        fm = fragmentManager;
        this.context = context;
        // The cast requires the application context to be a GlobalVars instance.
        listPromotionsPremium = ((GlobalVars)GlobalVars.getAppContext()).getListPromotionsPremium();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page receives 0.8 as its scale.
        scale = 0.8f;
        return MyFragmentPromotions.newInstance(context, position, scale);
    }

    @Override
    public int getCount() {

        int count;

        // The page count equals the list size, so an empty list gives a pager with no pages.
        if (listPromotionsPremium.size() > 0)
            count = listPromotionsPremium.size();
        else
            count =  0;

        return count;
    }

    /**
     * Only logs the position; selection changes no state here.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "Position:" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


}
