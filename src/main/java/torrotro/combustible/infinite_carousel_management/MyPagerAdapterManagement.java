package torrotro.combustible.infinite_carousel_management;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import torrotro.combustible.fragments.FragmentUnitCreate;

/**
 * Pages of the create-unit form: views that are already children of the ViewPager in the form's
 * layout (FragmentUnitCreate looks their widgets up before setting this adapter), one page per id
 * given to insertViewId, in that order.
 */
public class MyPagerAdapterManagement extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final List<Integer> viewIds = new ArrayList<>();

    /** The pages are the form's own views: neither the form nor its fragment manager is kept. */
    public MyPagerAdapterManagement(FragmentUnitCreate context, FragmentManager fm) {
    }

    /** Adds the view with this id as the next page. */
    public void insertViewId(int id) {
        viewIds.add(id);
    }

    @Override
    public int getCount() {
        return viewIds.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return container.findViewById(viewIds.get(position));
    }

    /** The pages belong to the layout: they stay in the pager. */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
