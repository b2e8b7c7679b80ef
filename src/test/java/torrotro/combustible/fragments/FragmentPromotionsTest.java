package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.models.Card;
import torrotro.combustible.utils.GlobalVars;

/** Tab 2: news, campaigns and the reports list (J36–J39). */
public class FragmentPromotionsTest extends Tab2Test {

    /** Clicks row i of the list as a tap does. */
    static void tapRow(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        waitFor(() -> true);
    }

    static String loadedHtml(WebView web) {
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void newsLoadTheCarouselAndTheCampaignsOfTheUsersCountry() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        assertEquals(2, news.list.getAdapter().getCount());
        View row = news.list.getAdapter().getView(0, null, news.list);
        assertEquals("Semana del diesel", ((TextView) row.findViewById(R.id.tvCampaign)).getText().toString());
        waitFor(() -> news.pager.getAdapter() != null);
        assertEquals(3, news.pager.getAdapter().getCount());
    }

    @Test
    public void switchBetweenNewsAndReports() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        View swipe = news.getView().findViewById(R.id.swipeContainer);
        news.getView().findViewById(R.id.btnReports).performClick();
        assertEquals(View.VISIBLE, news.listReports.getVisibility());
        assertEquals(View.GONE, swipe.getVisibility());
        news.getView().findViewById(R.id.btnPromotions).performClick();
        assertEquals(View.GONE, news.listReports.getVisibility());
        assertEquals(View.VISIBLE, swipe.getVisibility());
    }

    @Test
    public void userWithSeveralCardsPicksOneThenItsReportsLoad() {
        main = startMain(QR_EMAIL, QR_PASS);
        // the cards tab keeps the user's cards
        for (String number : new String[]{"6035710000022001", "6035710000022002"}) {
            Card card = new Card();
            card.setNumber(number);
            card.setPinChanged("false");
            GlobalVars.appDatabase.cardDao().insert(card);
        }
        FragmentPromotions news = openTab2();
        news.getView().findViewById(R.id.btnReports).performClick();
        assertEquals("6035710000022002", news.listReports.getAdapter().getItem(1));
        tapRow(news.listReports, 1);
        waitFor(() -> FragmentPromotions.arrayReports.size() == 4 && news.listReports.getAdapter().getCount() == 4);
        HashMap<String, String> report = FragmentPromotions.arrayReports.get(0);
        assertEquals("Consumo por producto", report.get("title"));
        assertTrue(report.get("html").contains("6035710000022002"));
        assertTrue(!report.get("html").contains("6035710000022001"));
    }

    @Test
    public void openACampaign() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        tapRow(news.list, 1);
        FragmentPromotionsCampaingDetail2 detail = (FragmentPromotionsCampaingDetail2) screen();
        assertEquals(server.store().campaigns.get(1).description, loadedHtml(detail.getView().findViewById(R.id.web_description)));
    }
}
