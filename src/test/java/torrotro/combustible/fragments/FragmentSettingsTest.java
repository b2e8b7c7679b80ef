/*
 * Drives the settings tab of the main activity end to end against the test server. Each test signs
 * in, switches the TabHost to tab 5 and taps menu entries. It then checks the views and what the
 * server store, the local database or the default shared preferences now hold. screen() resolves a
 * tab's current child fragment, and shown() searches the manager holding the settings menu for the
 * dialog a tap added. These screens appear after the tap returns, so every lookup is wrapped in
 * waitFor polling, and the main field set by openSettings must exist before any helper runs.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Tab 5, the settings, from the login on. */
public class FragmentSettingsTest extends StandInTest {

    /**
     * Set by openSettings; screen() and every tab switch read it, so each test calls openSettings
     * before anything else.
     */
    ActivityMain main;

    /** Signs in, opens tab 5 and waits for the settings menu. */
    void openSettings(String email, String pass) {
        main = startMain(email, pass);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_5_TAG);
        // The tab's container and its child are built after the tab switch, so this polls
        // screen(), which yields null until that view exists.
        waitFor(() -> screen(ActivityMain.TAB_5_TAG) instanceof FragmentSettings);
    }

    /**
     * Returns the fragment in the tab's container_framelayout, or null while the tab fragment is
     * missing or has no view yet, so callers can poll it without a NullPointerException.
     */
    Fragment screen(String tag) {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return tab == null || tab.getView() == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** Taps the menu entry and returns the settings screen it shows, once its view is there. */
    @SuppressWarnings("unchecked")
    <T extends DialogFragment> T open(int entry, Class<T> type) {
        // The dialog is added to the parent fragment manager of the settings screen, which is
        // where shown() searches. The wait also requires a view, because the callers go straight
        // to findViewById on it.
        screen(ActivityMain.TAB_5_TAG).getView().findViewById(entry).performClick();
        waitFor(() -> shown(type) != null && shown(type).getView() != null);
        return shown(type);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(Class<T> type) {
        // Only added fragments count, so a dialog being removed is not returned. The cast is
        // guarded by isInstance, and with no match the result is null.
        for (Fragment f : screen(ActivityMain.TAB_5_TAG).getParentFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded())
                return (T) f;
        return null;
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * The text is set in one call with no key events, so any watcher on the field sees the whole
     * value at once.
     */
    static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    static String toastAfter(Runnable action) {
        // Clearing the toast record first keeps a toast from an earlier step from ending the wait,
        // so the text returned is the one the action caused.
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
        // Answering No on the confirmation leaves the account on the server; only the second
        // attempt, answered Yes, deletes it.
        profile.getView().findViewById(R.id.btnDeleteUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_deleteuser).performClick();
        assertNotNull(server.store().userByEmail(QR_EMAIL));

        profile.getView().findViewById(R.id.btnDeleteUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_deleteuser).performClick();
        // The activity finishes only after the server answers, so the test waits. It then expects
        // the login activity to be started next, the user gone and the store's driverCards list
        // empty.
        waitFor(main::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.store().userByEmail(QR_EMAIL));
        assertTrue(server.store().driverCards.isEmpty());
    }

    @Test
    public void termsThenSignOutOfANectarUser() {
        openSettings(NECTAR_EMAIL, NECTAR_PASS);
        FragmentSettingsProfile profile = open(R.id.btnProfile, FragmentSettingsProfile.class);
        // For the NECTAR_EMAIL account the delete button is hidden and the terms screen shows no
        // acceptance checkbox.
        assertEquals(View.GONE, profile.getView().findViewById(R.id.btnDeleteUser).getVisibility());
        profile.getView().findViewById(R.id.back).performClick();
        FragmentTermAndCondition terms = open(R.id.btnTerms, FragmentTermAndCondition.class);
        assertEquals(View.GONE, terms.getView().findViewById(R.id.chkTerm).getVisibility());
        terms.getView().findViewById(R.id.btnClose).performClick();
        // Waits for the terms dialog to be gone so the sign-out tap reaches the menu beneath it.
        waitFor(() -> shown(FragmentTermAndCondition.class) == null);
        screen(ActivityMain.TAB_5_TAG).getView().findViewById(R.id.btnSignOut).performClick();
        // No wait is needed here: finishing, starting the login, emptying the local user table and
        // removing the "token" preference all happen within the click.
        assertTrue(main.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GlobalVars.appDatabase.userDao().getAll().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("token"));
    }

    @Test
    public void editNameAndPhoneThenChangeThePassword() {
        openSettings(QR_EMAIL, QR_PASS);
        FragmentSettingsEditProfile edit = open(R.id.btnEditProfile, FragmentSettingsEditProfile.class);
        assertEquals("Carlos", text(edit, R.id.settings_firstName));
        // An empty first name is caught on the form: the field gets an error and the save goes no
        // further.
        type(edit, R.id.settings_firstName, "");
        edit.getView().findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) edit.getView().findViewById(R.id.settings_firstName)).getError());

        type(edit, R.id.settings_firstName, "Carlos Alberto");
        type(edit, R.id.settings_telephone, "55501111");
        // The old password given here is wrong, so the toast reports the password error. The name
        // and phone are still saved, and the stored password stays QR_PASS.
        type(edit, R.id.settings_oldPass, "Carlos#2023");
        type(edit, R.id.settings_newPass, "Nuevo#2025");
        assertTrue(toastAfter(() -> edit.getView().findViewById(R.id.btnSave).performClick()).contains("error con la contrase"));
        Store.User carlos = server.store().userByEmail(QR_EMAIL);
        assertEquals("Carlos Alberto", carlos.firstName);
        assertEquals("55501111", carlos.phone);
        assertEquals(QR_PASS, carlos.password);

        // Reopening the form loads its fields again, so the telephone shows the saved value; this
        // time the right old password lets the change through.
        FragmentSettingsEditProfile again = open(R.id.btnEditProfile, FragmentSettingsEditProfile.class);
        assertEquals("55501111", text(again, R.id.settings_telephone));
        type(again, R.id.settings_oldPass, QR_PASS);
        type(again, R.id.settings_newPass, "Nuevo#2025");
        assertTrue(toastAfter(() -> again.getView().findViewById(R.id.btnSave).performClick()).contains("y la contrase"));
        // The record fetched earlier is read again, so this assert relies on the server updating
        // that same object.
        assertEquals("Nuevo#2025", carlos.password);
        FragmentSettingsProfile profile = open(R.id.btnProfile, FragmentSettingsProfile.class);
        // The profile joins the new first name to the unchanged last name.
        assertEquals("Carlos Alberto M\u00e9ndez", text(profile, R.id.tvUsername));
        assertEquals("55501111", text(profile, R.id.etPhoneProfile));
        assertNotNull(signIn(QR_EMAIL, "Nuevo#2025"));
    }

    /** Opens the cards of the settings once the list holds the number of cards. */
    ListView cards(int count) {
        FragmentSettingsCards cards = open(R.id.btnCards, FragmentSettingsCards.class);
        ListView list = cards.getView().findViewById(R.id.list);
        // The adapter is set only once the server's list arrives, so both its presence and its
        // size are awaited.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Taps the card's row and returns its settings dialog. */
    FragmentSettingsEditCard editCard(ListView list, int position) {
        // A dialog left from the previous row could be returned by shown(), so this waits for it
        // to close first. The row is clicked with no view and with its position as the id.
        waitFor(() -> shown(FragmentSettingsEditCard.class) == null);
        list.performItemClick(null, position, position);
        waitFor(() -> shown(FragmentSettingsEditCard.class) != null && shown(FragmentSettingsEditCard.class).getView() != null);
        return shown(FragmentSettingsEditCard.class);
    }

    /** Taps the view of the card's dialog; returns once the server has answered and the list is new. */
    void onCard(ListView list, int position, int view) {
        // The adapter from before the tap is kept so the final wait can tell when the list was
        // replaced by a fresh one.
        Object before = list.getAdapter();
        View target = editCard(list, position).getView().findViewById(view);
        toastAfter(() -> {
            // A Switch is toggled so its change listener runs; any other view is clicked. The
            // toast marks the server's answer.
            if (target instanceof Switch)
                ((Switch) target).toggle();
            else
                target.performClick();
        });
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
    }

    static String rowText(ListView list, int position, int id) {
        // The adapter builds the row anew with no recycled view, so the text reflects its current
        // data even when the list is off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void myCardsWithTheirBalances() {
        openSettings(NECTAR_EMAIL, NECTAR_PASS);
        ListView list = cards(2);
        assertEquals("Unidad P-101", rowText(list, 0, R.id.tvCardName));
        // Row 0 shows a volume in litres and row 1 a money amount prefixed "Q". The card's dialog
        // repeats row 1's balance after "Saldo: " and hides the unlink button for this account.
        assertEquals("412.500 Lts", rowText(list, 0, R.id.tvCardBalance));
        assertEquals("Q 3,250.75", rowText(list, 1, R.id.tvCardBalance));
        FragmentSettingsEditCard card = editCard(list, 1);
        assertEquals("Saldo: Q 3,250.75", text(card, R.id.tvBalance));
        assertEquals(View.GONE, card.getView().findViewById(R.id.btnDisableGiftCard).getVisibility());
    }

    @Test
    public void enableHideAndUnlinkDriverCardsThenTab1Follows() {
        // A third driver card is added to the server before sign-in, so the login's sync brings
        // three cards into the local database; the test awaits that before opening the list.
        Store.DriverCard third = new Store.DriverCard();
        third.idUser = "2";
        third.cardNumber = "7001000000009012";
        third.pin = "1122";
        server.store().driverCards.add(third);
        openSettings(QR_EMAIL, QR_PASS);
        waitFor(() -> GlobalVars.appDatabase.cardDriverDao().getAll().size() == 3);
        ListView list = cards(3);
        // Position 1 is card 5678, whose status becomes "1" after the update button. Position 0 is
        // 1234, whose showInApp becomes "0" when its map switch is toggled. Position 2 is the
        // added card, which unlinking removes from the server, the local database and the list.
        onCard(list, 1, R.id.btnUpdate);
        assertEquals("1", server.store().card("7001000000005678").status);
        onCard(list, 0, R.id.switchShowMap);
        assertEquals("0", server.store().card("7001000000001234").showInApp);
        onCard(list, 2, R.id.btnDisableGiftCard);
        assertEquals(2, server.store().driverCards.size());
        assertEquals(2, GlobalVars.appDatabase.cardDriverDao().getAll().size());
        assertEquals(2, list.getAdapter().getCount());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_1_TAG);
        // With 1234 hidden and the third card unlinked, tab 1 lists a single card, 5678, shown
        // masked.
        waitFor(() -> screen(ActivityMain.TAB_1_TAG) instanceof FragmentCardHolder);
        ListView tab1 = screen(ActivityMain.TAB_1_TAG).getView().findViewById(R.id.list);
        waitFor(() -> tab1.getAdapter() != null && tab1.getAdapter().getCount() == 1);
        assertEquals("**** **** **** 5678", rowText(tab1, 0, R.id.tvCardNumber));
    }
    @Test
    public void obd2ThresholdsKeptInPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalVars.getAppContext());
        openSettings(NECTAR_EMAIL, NECTAR_PASS);
        FragmentSettingsObd2 obd2 = open(R.id.btnObd2, FragmentSettingsObd2.class);
        ListView units = obd2.getView().findViewById(R.id.list);
        // This account has three units; row 1 is "Pickup 7", and the acceleration limit starts at
        // "30".
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 3);
        assertEquals("Pickup 7", rowText(units, 1, R.id.tvUnitName));
        assertEquals("30", text(obd2, R.id.etMaxAccel));
        type(obd2, R.id.etMaxAccel, "45");
        // No save tap is needed, because each setText is stored at once. A value is kept as a
        // string, and an empty field removes its key rather than storing an empty string.
        type(obd2, R.id.etAccelTime, "");
        assertEquals("45", prefs.getString(FragmentSettingsObd2.PREF_SETTING_MAX_ACCEL, null));
        assertFalse(prefs.contains(FragmentSettingsObd2.PREF_SETTING_ACCEL_TIME));
        type(obd2, R.id.etAccelTime, "90");
        assertEquals("90", prefs.getString(FragmentSettingsObd2.PREF_SETTING_ACCEL_TIME, null));
    }

    @Test
    public void vehicleOilChangeShortNameAndMapVisibility() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalVars.getAppContext());
        openSettings(NECTAR_EMAIL, NECTAR_PASS);
        ListView units = open(R.id.btnObd2, FragmentSettingsObd2.class).getView().findViewById(R.id.list);
        waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 3);
        // Row 0 is unit "501"; switching its map switch off puts "501" into the visibility set at
        // once.
        units.performItemClick(null, 0, 0);
        waitFor(() -> shown(FragmentSettingsEditVehicle.class) != null && shown(FragmentSettingsEditVehicle.class).getView() != null);
        FragmentSettingsEditVehicle vehicle = shown(FragmentSettingsEditVehicle.class);
        ((Switch) vehicle.getView().findViewById(R.id.switchShowMap)).setChecked(false);
        assertTrue(prefs.getStringSet(FragmentSettingsObd2.PREF_SETTING_UNITS_VISIBILITY, null).contains("501"));

        type(vehicle, R.id.tvLastOilChange, "2024-03-01");
        type(vehicle, R.id.tvFrecuency, "0");
        type(vehicle, R.id.tvShortText, "C12");
        // A frequency of "0" is refused with this toast before anything is sent, so the unit's oil
        // change date on the server stays empty.
        assertEquals("La frecuencia debe ser un n\u00famero mayor que cero",
                toastAfter(() -> vehicle.getView().findViewById(R.id.btnUpdate).performClick()));
        assertEquals("", server.store().unit("501").oilChange);
        type(vehicle, R.id.tvFrecuency, "5000");
        // With frequency 5000 the save goes through. The server holds the date and frequency, and
        // the short name is kept locally under "arrayUnitCustom" as a JSON array of id and
        // shortName.
        toastAfter(() -> vehicle.getView().findViewById(R.id.btnUpdate).performClick());
        assertEquals("2024-03-01", server.store().unit("501").oilChange);
        assertEquals(5000, server.store().unit("501").oilFrequency);
        assertEquals("[{\"id\":\"501\",\"shortName\":\"C12\"}]", prefs.getString("arrayUnitCustom", null));
    }

    @Test
    public void notificationSwitchesKeptInTheLegacyDatabase() {
        openSettings(QR_EMAIL, QR_PASS);
        FragmentSettingsNotifications notifications = open(R.id.btnNotifications, FragmentSettingsNotifications.class);
        Switch welcome = notifications.getView().findViewById(R.id.switchNotiWelcome);
        // Welcome starts off. After welcome and promotions are turned on and the dialog is
        // dismissed, reopening reads both back while exit stays off, so the choices outlive the
        // dialog.
        assertFalse(welcome.isChecked());
        welcome.setChecked(true);
        ((Switch) notifications.getView().findViewById(R.id.switchNotiPromotions)).setChecked(true);
        notifications.dismiss();
        waitFor(() -> shown(FragmentSettingsNotifications.class) == null);
        FragmentSettingsNotifications again = open(R.id.btnNotifications, FragmentSettingsNotifications.class);
        assertTrue(((Switch) again.getView().findViewById(R.id.switchNotiWelcome)).isChecked());
        assertFalse(((Switch) again.getView().findViewById(R.id.switchNotiExit)).isChecked());
        assertTrue(((Switch) again.getView().findViewById(R.id.switchNotiPromotions)).isChecked());
    }

    @Test
    public void measureUnitChosenInTheMenuIsTab1sBalance() {
        openSettings(QR_EMAIL, QR_PASS);
        // Choosing gallons on the menu changes tab 1's balance: 180.5 litres divided by about
        // 3.785 litres per US gallon gives 47.683.
        screen(ActivityMain.TAB_5_TAG).getView().findViewById(R.id.rbGallons).performClick();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_1_TAG);
        waitFor(() -> screen(ActivityMain.TAB_1_TAG) instanceof FragmentCardHolder);
        ListView tab1 = screen(ActivityMain.TAB_1_TAG).getView().findViewById(R.id.list);
        waitFor(() -> tab1.getAdapter() != null && tab1.getAdapter().getCount() == 2);
        assertEquals("47.683 Gls", rowText(tab1, 0, R.id.tvCardBalance));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_5_TAG);
        waitFor(() -> screen(ActivityMain.TAB_5_TAG) instanceof FragmentSettings);
        // The switch back to litres is read through the same tab 1 list with no wait; rowText
        // rebuilds the row, so the adapter uses the new unit at once.
        screen(ActivityMain.TAB_5_TAG).getView().findViewById(R.id.rbLiters).performClick();
        assertEquals("180.500 Lts", rowText(tab1, 0, R.id.tvCardBalance));
    }
}
