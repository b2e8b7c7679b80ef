/*
 * Drives the main screen through the base class's startMain against the test server, checking
 * which tabs each user gets, the back handling, and what device registration stores. It also
 * checks the update warning and the forced return to login. Loads finish asynchronously, so every
 * check either polls with waitFor or reads results that waitFor has already seen in the activity,
 * the Room database, the default SharedPreferences or server.store().
 */
package torrotro.combustible.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import torrotro.combustible.StandInTest;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.tabs.Tab4ContainerFragment;
import torrotro.combustible.utils.GlobalVars;

/** The main screen's shell and the device registration it starts. */
public class ActivityMainTest extends StandInTest {

    @Test
    public void tabsAndThePaymentTabOnlyForQrUsers() {
        ActivityMain main = startMain(QR_EMAIL, QR_PASS);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The payment tab exists for the QR user; the last step of this test checks that it is
        // missing for the NECTAR_EMAIL user.
        assertNotNull(shadowOf(tabs).getSpecByTag(ActivityMain.TAB_3_TAG));
        tabs.setCurrentTabByTag(ActivityMain.TAB_4_TAG);
        // The tab's container fragment is attached only after the tab switch commits, so it is
        // polled rather than read at once.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_4_TAG) instanceof Tab4ContainerFragment);

        // Emptying every table before the second start keeps the first user's stored rows from
        // reaching the second main screen.
        GlobalVars.appDatabase.clearAllTables();
        ActivityMain nectar = startMain(NECTAR_EMAIL, NECTAR_PASS);
        assertNull(shadowOf((TabHost) nectar.findViewById(android.R.id.tabhost)).getSpecByTag(ActivityMain.TAB_3_TAG));
    }

    @Test
    public void backGoesBackWithinTheTabThenAsksToLeave() {
        ActivityMain main = startMain(QR_EMAIL, QR_PASS);
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_1_TAG);
        // Pushes one entry onto tab 1's child back stack, so the first back press has something to
        // pop: the count drops to 0 and no dialog appears. The second press has nothing left to
        // pop and shows the exit alert.
        tab.replaceFragment(new Fragment(), true);
        main.onBackPressed();
        assertEquals(0, tab.getChildFragmentManager().getBackStackEntryCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void deviceRegistrationAndNumberFormatAreStored() {
        startMain(QR_EMAIL, QR_PASS);
        // The registration result is read from the first row of the mobile table, which holds a
        // device id only once the server has answered.
        waitFor(() -> GlobalVars.appDatabase.mobileDao().getAll().get(0).idMobileDevice != null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalVars.getAppContext());
        waitFor(() -> prefs.contains("AmountDecimalDigits"));
        assertEquals(server.store().formatInformation.amountDecimalDigits, prefs.getInt("AmountDecimalDigits", -1));
        // The stored payment URL is the server's base address with the app's paymentPath appended.
        assertEquals(server.baseAddress() + server.store().app.paymentPath, prefs.getString("paymentUrl", ""));
        assertEquals(server.store().app.terms.text, prefs.getString("terms", ""));
    }

    @Test
    public void newerVersionOnTheServerBlocksWithTheUpdateDialog() {
        // The server reports code version 2; the test expects a visible warning-type SweetAlert to
        // block the screen.
        server.store().app.androidCodeVersion = 2;
        startMain(QR_EMAIL, QR_PASS);
        // tab 1's card list may open its progress dialog after this one
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog
                && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.WARNING_TYPE && d.isShowing()));
    }

    @Test
    public void sessionEndedElsewhereGoesBackToLogin() {
        // The device holds this push token before the main screen starts. With it, the screen
        // finishes itself and starts ActivityLogin with Exit_me set to true.
        storePushToken("fcm-session-closed-elsewhere");
        ActivityMain main = startMain(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(main::isFinishing);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("Exit_me", false));
    }
}
