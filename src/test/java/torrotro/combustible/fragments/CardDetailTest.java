package torrotro.combustible.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;

/**
 * Base of the card detail's tests (tab 1, part 2): signs in, opens a card from the card list and
 * switches its tabs, with the real TabHost (see FragmentCardHolderTest).
 *
 * The detail's lists load in AsyncTasks; FragmentSubAccounts's onResume empties its list and
 * loads it again while onActivityCreated's first load may still run. From the card's opening on,
 * the AsyncTasks run here only in {@link #settle}, whole, while the main looper stands still: a
 * load ends before the list is laid out again, and a tab is resumed before its first load runs.
 */
@Config(shadows = {FragmentCardHolderTest.RealTabHost.class, FragmentCardHolderTest.RealTabSpec.class})
public abstract class CardDetailTest extends StandInTest {

    ActivityMain main;
    /** Pauses and resumes the main screen, as leaving the app and coming back does. */
    ActivityController<ActivityMain> lifecycle;
    final PausedExecutorService background = new PausedExecutorService();

    Fragment screen() {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_1_TAG);
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** Signs in, waits for the card list and opens the card in the row; its transactions are loaded. */
    Fragment openCard(String email, String pass, int cards, int row) {
        lifecycle = Robolectric.buildActivity(ActivityMain.class, signIn(email, pass)).setup();
        main = lifecycle.get();
        waitFor(() -> screen() instanceof FragmentCardHolder && rows(screen()) == cards);
        ShadowPausedAsyncTask.overrideExecutor(background);
        FragmentCardHolderTest.tap(screen().getView().findViewById(R.id.list), row);
        return openTab(FragmentCardDetailTabHost.TAB_1_TAG);
    }

    /** Switches the open card's detail to the tab; returns the tab's screen once its first load has ended. */
    Fragment openTab(String tag) {
        Fragment detail = screen();
        ((TabHost) detail.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        settle(() -> detail.getChildFragmentManager().findFragmentByTag(tag) != null
                && detail.getChildFragmentManager().findFragmentByTag(tag).isResumed());
        return detail.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main looper, and the loads between its turns, until the condition holds. */
    void settle(BooleanSupplier condition) {
        waitFor(() -> {
            background.runAll();
            return condition.getAsBoolean();
        });
    }

    /** The rows of the screen's list (R.id.list). */
    static int rows(Fragment screen) {
        View list = screen.getView() == null ? null : screen.getView().findViewById(R.id.list);
        if (list instanceof StickyListHeadersListView)
            return ((StickyListHeadersListView) list).getAdapter() == null ? 0 : ((StickyListHeadersListView) list).getAdapter().getCount();
        return list == null || ((ListView) list).getAdapter() == null ? -1 : ((ListView) list).getAdapter().getCount();
    }

    /** The text of the view of the row of the screen's list. */
    static String cell(Fragment screen, int position, int id) {
        View list = screen.getView().findViewById(R.id.list);
        ListView rows = list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (ListView) list;
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /** Whether a SweetAlert with the message was shown. */
    static boolean shown(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog
                && message.equals(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()));
    }

    /** Taps the row of the screen's sticky list. */
    static void tapRow(Fragment screen, int position) {
        ListView list = ((StickyListHeadersListView) screen.getView().findViewById(R.id.list)).getWrappedList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
