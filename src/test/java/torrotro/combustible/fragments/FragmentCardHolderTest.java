package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;

/** Tab 1, the cards (J12–J22), from the login on. */
public class FragmentCardHolderTest extends StandInTest {

    ActivityMain main;

    /** Signs in, opens the main screen (tab 1 is the first) and waits for the card list. */
    ListView openCards(String email, String pass, int cards) {
        main = startMain(email, pass);
        waitFor(() -> screen() instanceof FragmentCardHolder && list() != null && list().getAdapter() != null
                && list().getAdapter().getCount() == cards);
        return list();
    }

    Fragment screen() {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_1_TAG);
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    ListView list() {
        return screen() == null || screen().getView() == null ? null : screen().getView().findViewById(R.id.list);
    }

    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void myCardsLoadAndRefresh() throws Exception {
        ListView list = openCards(QR_EMAIL, QR_PASS, 2);
        Store.DriverCard card = new Store.DriverCard();
        card.idUser = "2";
        card.cardNumber = "7001000000009012";
        card.pin = "1122";
        server.store().driverCards.add(card);
        pull(screen().getView().findViewById(R.id.swipeContainer));
        waitFor(() -> list().getAdapter().getCount() == 3);
        assertTrue(list().getVisibility() == android.view.View.VISIBLE);
    }
}
