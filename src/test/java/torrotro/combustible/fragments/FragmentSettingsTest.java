package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityLogin;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;

/** Tab 5, the settings (J71–J74, J83–J85), from the login on. */
public class FragmentSettingsTest extends StandInTest {

    ActivityMain main;

    /** Signs in, opens tab 5 and waits for the settings menu. */
    void openSettings(String email, String pass) {
        main = startMain(email, pass);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_5_TAG);
        waitFor(() -> screen(ActivityMain.TAB_5_TAG) instanceof FragmentSettings);
    }

    Fragment screen(String tag) {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return tab == null || tab.getView() == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** Taps the menu entry and returns the settings screen it shows, once its view is there. */
    @SuppressWarnings("unchecked")
    <T extends DialogFragment> T open(int entry, Class<T> type) {
        screen(ActivityMain.TAB_5_TAG).getView().findViewById(entry).performClick();
        waitFor(() -> shown(type) != null && shown(type).getView() != null);
        return shown(type);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : screen(ActivityMain.TAB_5_TAG).getParentFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded())
                return (T) f;
        return null;
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileThenDeleteTheAccount() {
        openSettings(QR_EMAIL, QR_PASS);
        FragmentSettingsProfile profile = open(R.id.btnProfile, FragmentSettingsProfile.class);
        assertEquals("Carlos M\u00e9ndez", text(profile, R.id.tvUsername));
        assertEquals(QR_EMAIL, text(profile, R.id.etEmailProfile));
        profile.getView().findViewById(R.id.btnDeleteUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_deleteuser).performClick();
        assertNotNull(server.store().userByEmail(QR_EMAIL));

        profile.getView().findViewById(R.id.btnDeleteUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_deleteuser).performClick();
        waitFor(main::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.store().userByEmail(QR_EMAIL));
        assertTrue(server.store().driverCards.isEmpty());
    }

    @Test
    public void signOutOfANectarUser() {
        openSettings(NECTAR_EMAIL, NECTAR_PASS);
        FragmentSettingsProfile profile = open(R.id.btnProfile, FragmentSettingsProfile.class);
        assertEquals(View.GONE, profile.getView().findViewById(R.id.btnDeleteUser).getVisibility());
        profile.getView().findViewById(R.id.back).performClick();
        screen(ActivityMain.TAB_5_TAG).getView().findViewById(R.id.btnSignOut).performClick();
        assertTrue(main.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GlobalVars.appDatabase.userDao().getAll().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("token"));
    }
}
