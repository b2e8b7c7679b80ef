package torrotro.combustible.fragments;

import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import org.junit.Before;

import java.util.ArrayList;

import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;

/** Base of tab 2's tests: opens the promotions tab from the start. */
public abstract class Tab2Test extends StandInTest {

    protected ActivityMain main;

    @Before
    public void newProcess() {
        // the news and reports lists are static: a new process starts with them empty
        FragmentPromotions.listPromotions = new ArrayList<>();
        FragmentPromotions.listPromotionsPremium = new ArrayList<>();
        FragmentPromotions.arrayReports = new ArrayList<>();
    }

    /** Signs in, opens tab 2 and waits until the news list is there. */
    protected FragmentPromotions openTab2(String email, String pass) {
        main = startMain(email, pass);
        return openTab2();
    }

    protected FragmentPromotions openTab2() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_2_TAG);
        waitFor(() -> screen() instanceof FragmentPromotions && ((FragmentPromotions) screen()).list.getAdapter() != null);
        return (FragmentPromotions) screen();
    }

    protected BaseContainerFragment tab() {
        return (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_2_TAG);
    }

    /** The screen tab 2 shows. */
    protected Fragment screen() {
        BaseContainerFragment tab = tab();
        return tab == null || tab.getView() == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }
}
