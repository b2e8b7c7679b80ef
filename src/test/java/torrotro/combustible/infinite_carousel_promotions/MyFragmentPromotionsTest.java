/*
 * Swipes the premium promotions carousel to its second page, taps that page's photo and checks the
 * detail fragment shows the name and phone of the store's promotion at index 1.
 */
package torrotro.combustible.infinite_carousel_promotions;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import torrotro.combustible.R;
import torrotro.combustible.fragments.FragmentPromotions;
import torrotro.combustible.fragments.FragmentPromotionsDetail2;
import torrotro.combustible.fragments.Tab2Test;

/** The premium carousel: swipe to a promotion and open its detail. */
public class MyFragmentPromotionsTest extends Tab2Test {

    @Test
    public void swipeToAPromotionAndOpenItsDetail() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        // The carousel gets its adapter only once the promotions load.
        waitFor(() -> news.pager.getAdapter() != null);
        news.pager.setCurrentItem(1);
        // Setting the current item does not create the page at once, so the test waits for the
        // page fragment and its view.
        waitFor(() -> page(news, 1) != null && page(news, 1).getView() != null);
        page(news, 1).getView().findViewById(R.id.ivRestaurantPhoto).performClick();
        waitFor(() -> true);
        // The detail is added as a child of the news fragment under the tag
        // fragment_payment_receipt.
        FragmentPromotionsDetail2 detail = (FragmentPromotionsDetail2) news.getChildFragmentManager().findFragmentByTag("fragment_payment_receipt");
        assertEquals(server.store().promotions.get(1).name, ((TextView) detail.getView().findViewById(R.id.tvPromotionName)).getText().toString());
        assertEquals(server.store().promotions.get(1).phoneNumber, ((TextView) detail.getView().findViewById(R.id.tvPhoneNumber)).getText().toString());
    }

    private static Fragment page(FragmentPromotions news, int position) {
        // Builds the tag in the form FragmentPagerAdapter gives its pages: android:switcher:, the
        // pager's id, a colon, then the position.
        return news.getChildFragmentManager().findFragmentByTag("android:switcher:" + news.pager.getId() + ":" + position);
    }
}
