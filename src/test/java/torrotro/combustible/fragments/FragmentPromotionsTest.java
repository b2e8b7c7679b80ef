/*
 * Exercises the second tab's news and reports list: campaign and carousel counts, switching
 * between news and reports, picking a card whose reports then load, opening and sharing a
 * campaign, and the offline notice. Three static helpers are shared with the report detail test.
 * tapRow clicks a row through the adapter's own view, cardsLoaded waits on the local card table,
 * and loadedHtml reads back what a WebView was given. Tests that depend on the cards start the
 * main activity and await cardsLoaded before opening the tab.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;

/** Tab 2: news, campaigns and the reports list. */
public class FragmentPromotionsTest extends Tab2Test {

    /** Clicks row i of the list as a tap does. */
    static void tapRow(ListView list, int i) {
        // performItemClick takes a row view, so one is built from the adapter; the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The condition is already true, so this is a single waitFor pass after the click rather
        // than a real wait.
        waitFor(() -> true);
    }

    /** The user's two cards, as the cards tab keeps them after loading them from the server. */
    static void cardsLoaded() {
        // Polls the app database's card table until it holds exactly two cards, the pair this user
        // has.
        waitFor(() -> GlobalVars.appDatabase.cardDao().getAll().size() == 2);
    }

    static String loadedHtml(WebView web) {
        // The WebView's last load data is Base64 text, so it is decoded and read as UTF-8 before
        // being compared with plain strings.
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void newsLoadTheCarouselAndTheCampaignsOfTheUsersCountry() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        // Only two campaigns belong to this user's country, so the list holds two rows.
        assertEquals(2, news.list.getAdapter().getCount());
        View row = news.list.getAdapter().getView(0, null, news.list);
        assertEquals("Semana del diesel", ((TextView) row.findViewById(R.id.tvCampaign)).getText().toString());
        // The carousel's adapter is set later than the list's, so it is awaited before its three
        // pages are counted.
        waitFor(() -> news.pager.getAdapter() != null);
        assertEquals(3, news.pager.getAdapter().getCount());
    }

    @Test
    public void switchBetweenNewsAndReports() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        View swipe = news.getView().findViewById(R.id.swipeContainer);
        news.getView().findViewById(R.id.btnReports).performClick();
        // The reports list and the news swipe container are shown alternately, one GONE whenever
        // the other is VISIBLE.
        assertEquals(View.VISIBLE, news.listReports.getVisibility());
        assertEquals(View.GONE, swipe.getVisibility());
        news.getView().findViewById(R.id.btnPromotions).performClick();
        assertEquals(View.GONE, news.listReports.getVisibility());
        assertEquals(View.VISIBLE, swipe.getVisibility());
    }

    @Test
    public void userWithSeveralCardsPicksOneThenItsReportsLoad() {
        main = startMain(QR_EMAIL, QR_PASS);
        cardsLoaded();
        FragmentPromotions news = openTab2();
        news.getView().findViewById(R.id.btnReports).performClick();
        // With several cards, the reports list first offers card numbers; row 1 holds the second
        // card.
        assertEquals("7001000000005678", news.listReports.getAdapter().getItem(1));
        tapRow(news.listReports, 1);
        // Tapping a card fills both the static report list and the adapter with four reports; both
        // are awaited because they are set separately.
        waitFor(() -> FragmentPromotions.arrayReports.size() == 4 && news.listReports.getAdapter().getCount() == 4);
        HashMap<String, String> report = FragmentPromotions.arrayReports.get(0);
        assertEquals("Consumo por producto", report.get("title"));
        // The first report's HTML names the chosen card and must not name the other one.
        assertTrue(report.get("html").contains("7001000000005678"));
        assertTrue(!report.get("html").contains("7001000000001234"));
    }

    @Test
    public void openACampaign() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        tapRow(news.list, 1);
        FragmentPromotionsCampaingDetail2 detail = (FragmentPromotionsCampaingDetail2) screen();
        // Row 1 maps to the store's second campaign, and its description is shown unchanged.
        assertEquals(server.store().campaigns.get(1).description, loadedHtml(detail.getView().findViewById(R.id.web_description)));
    }

    @Test
    public void shareACampaignThenGoBack() {
        FragmentPromotions news = openTab2(QR_EMAIL, QR_PASS);
        tapRow(news.list, 0);
        View detail = screen().getView();
        detail.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser, and the mail intent is wrapped inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The screen is saved as an image before sending. A non-zero length shows the file was
        // written, and the mail carries exactly that one attachment.
        File snapshot = new File(main.getFilesDir(), "mediafiles/receipts/receipt.jpg");
        assertTrue(snapshot.length() > 0);
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(screen() instanceof FragmentPromotions);
    }

    @Test
    public void onlyCardsWithTheirPinSetCountAndOneCardIsNotAskedFor() {
        // Marks the second card before sign-in, so only the first card counts and the reports load
        // without a card being picked.
        server.store().card("7001000000005678").pinChanged = true;
        main = startMain(QR_EMAIL, QR_PASS);
        cardsLoaded();
        openTab2().getView().findViewById(R.id.btnReports).performClick();
        waitFor(() -> FragmentPromotions.arrayReports.size() == 4);
        assertTrue(FragmentPromotions.arrayReports.get(0).get("html").contains("7001000000001234"));
        assertTrue(!FragmentPromotions.arrayReports.get(0).get("html").contains("7001000000005678"));
    }

    @Test
    public void offlineTheTabSaysSo() {
        main = startMain(QR_EMAIL, QR_PASS);
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network before the tab opens, so the tab shows the connection message
        // in a dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_2_TAG);
        waitFor(() -> screen() instanceof FragmentPromotions);
        assertEquals(main.getString(R.string.validate_connection), dialogText());
    }
}
