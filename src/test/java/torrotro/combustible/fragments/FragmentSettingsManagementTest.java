package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torrotro.combustible.fragments.FragmentSettingsTest.rowText;
import static torrotro.combustible.fragments.FragmentSettingsTest.toastAfter;
import static torrotro.combustible.fragments.FragmentSettingsTest.type;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;

/** Tab 5's self-management (J75–J82), from the login on, as the company's user Sofía. */
public class FragmentSettingsManagementTest extends StandInTest {

    static final String EMAIL = "sofia.herrera@logistica.example", PASS = "Sofia#2024";

    ActivityMain main;

    /** Signs in, opens tab 5 and returns its menu. */
    Fragment settings(String email, String pass) {
        main = startMain(email, pass);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_5_TAG);
        waitFor(() -> menu() instanceof FragmentSettings);
        return menu();
    }

    Fragment menu() {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_5_TAG);
        return tab == null || tab.getView() == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** The open screen of that type, once its view is there. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(Class<T> type) {
        waitFor(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : menu().getParentFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded())
                return (T) f;
        return null;
    }

    /** Opens self-management from the menu; returns its list once it holds that many units. */
    ListView units(int count) {
        settings(EMAIL, PASS).getView().findViewById(R.id.btnManagement).performClick();
        return list(shown(FragmentSettingsManagement.class), count);
    }

    static ListView list(Fragment screen, int count) {
        ListView list = screen.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void unitsListedSearchedAndRefreshed() throws Exception {
        ListView list = units(4);
        assertEquals("Cami\u00f3n 30", rowText(list, 0, R.id.subacc_alias));
        assertEquals("ACTIVA", rowText(list, 0, R.id.card_status_name));
        assertEquals("Persona", rowText(list, 2, R.id.subacc_user_name));
        assertEquals("--", rowText(list, 3, R.id.subacc_number));
        FragmentSettingsManagement management = shown(FragmentSettingsManagement.class);
        type(management, R.id.etSearch, "PICK");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pickup 31", rowText(list, 0, R.id.subacc_alias));
        management.getView().findViewById(R.id.btnCancelSearch).performClick();
        assertEquals(4, list.getAdapter().getCount());

        Store.ManagedUnit unit = new Store.ManagedUnit();
        unit.necKanji = 30;
        unit.name = "Bus 33";
        server.store().managedUnits.add(unit);
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(management.getView().findViewById(R.id.swipeContainer))).onRefresh();
        list(management, 5);
    }
}
