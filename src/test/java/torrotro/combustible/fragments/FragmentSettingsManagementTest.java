/*
 * Drives tab 5's self-management: listing, searching and reloading units, changing a card's PIN,
 * requesting a replacement card, creating units through their pick lists, and the entry check.
 * settings clears any executor override so sign-in runs normally, then installs a paused executor,
 * so each later request runs only when settle or a test calls background.runAll. That lets a test
 * act between a request reading its answer and the main thread receiving it, for instance laying
 * out a list again or closing a screen first. Screens are looked up among the fragments of the
 * menu's parent manager, so menu must find tab 5's menu before find or shown work.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrotro.combustible.fragments.FragmentSettingsTest.rowText;
import static torrotro.combustible.fragments.FragmentSettingsTest.type;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;

/**
 * Tab 5's self-management, from the login on, as the company's user Sofía. Its screens'
 * requests run whole between main-looper turns, so a test can lay out a list after an answer is
 * read and before it is handed over (a list left from an earlier screen is shown first).
 */
public class FragmentSettingsManagementTest extends StandInTest {

    static final String EMAIL = "sofia.herrera@logistica.example", PASS = "Sofia#2024";

    /**
     * The activity from the last startMain; menu and every screen lookup go through it.
     */
    ActivityMain main;
    /**
     * AsyncTask work queued here runs only on runAll, so each request stays pending until a test
     * lets it go.
     */
    final PausedExecutorService background = new PausedExecutorService();

    /** waitFor, running the requests queued since the last main-looper turn in between. */
    void settle(BooleanSupplier condition) {
        // Each poll first drains the main looper, then runs the queued background tasks, then
        // checks. Work posted by one step and the request it starts can thus both finish within
        // the wait. Tasks queued during a pass wait for the next poll.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
            return condition.getAsBoolean();
        });
    }

    String toastAfter(Runnable action) {
        // Cleared first, so a toast left by an earlier step is not taken for this action's.
        ShadowToast.reset();
        action.run();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in, opens tab 5 and returns its menu. */
    Fragment settings(String email, String pass) {
        // Sign-in must not be held by the paused executor, or startMain's own requests would never
        // run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        main = startMain(email, pass);
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_5_TAG);
        // menu is null until the tab's container fragment exists and has a view, so the poll
        // covers both.
        settle(() -> menu() instanceof FragmentSettings);
        return menu();
    }

    Fragment menu() {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_5_TAG);
        // The child manager's container frame only exists once the tab's view is there, hence the
        // two null checks.
        return tab == null || tab.getView() == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** The open screen of that type, once its view is there. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(Class<T> type) {
        // Dialog screens are added and get their views later, so both are polled for before
        // returning.
        settle(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T find(Class<T> type) {
        // Only added fragments count, so a dismissed screen the manager still holds is treated as
        // gone.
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

    ListView list(Fragment screen, int count) {
        ListView list = screen.getView().findViewById(R.id.list);
        // The list is searched by id inside the screen's view, and the wait holds until exactly
        // count rows are present.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void unitsListedSearchedAndRefreshed() throws Exception {
        ListView list = units(4);
        // Row texts come from the store's four units; a unit with no number shows two dashes.
        assertEquals("Cami\u00f3n 30", rowText(list, 0, R.id.subacc_alias));
        assertEquals("ACTIVA", rowText(list, 0, R.id.card_status_name));
        assertEquals("Persona", rowText(list, 2, R.id.subacc_user_name));
        assertEquals("--", rowText(list, 3, R.id.subacc_number));
        FragmentSettingsManagement management = shown(FragmentSettingsManagement.class);
        // An upper-case query matches one mixed-case alias, so the search ignores case.
        type(management, R.id.etSearch, "PICK");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pickup 31", rowText(list, 0, R.id.subacc_alias));
        // Cancelling the search restores all four rows.
        management.getView().findViewById(R.id.btnCancelSearch).performClick();
        assertEquals(4, list.getAdapter().getCount());

        // A unit added straight to the store shows up only after a reload, which is pulled while
        // the screen is shown.
        Store.ManagedUnit unit = new Store.ManagedUnit();
        unit.necKanji = 30;
        unit.name = "Bus 33";
        server.store().managedUnits.add(unit);
        reloadWhileShown(management, list);
        list(management, 5);

        // the wait closed and the screen left before a reload that fails: the failure is still told
        System.setProperty("combustible.server", "http://127.0.0.1:1");
        FragmentCardHolderTest.pull(management.getView().findViewById(R.id.swipeContainer));
        // Cancels the wait dialog that the pull opened, before the request runs.
        ShadowDialog.getLatestDialog().cancel();
        management.dismiss();
        settle(() -> find(FragmentSettingsManagement.class) == null);
        // Even with the screen dismissed, the connection error still ends up as the latest
        // dialog's text.
        assertEquals(main.getString(R.string.validate_connection), dialogText());
    }

    /** Pulls the screen's list to reload and lays the rows shown out again after the answer is read, before it is handed over. */
    void reloadWhileShown(Fragment screen, ListView list) throws Exception {
        // runAll runs the queued request, which reads the answer, while its hand-over waits for
        // the next looper turn. layoutChildren is protected, so reflection calls it to lay the
        // rows out in that gap.
        FragmentCardHolderTest.pull(screen.getView().findViewById(R.id.swipeContainer));
        background.runAll();
        Method layout = ListView.class.getDeclaredMethod("layoutChildren");
        layout.setAccessible(true);
        layout.invoke(list);
    }

    /** Taps the unit's row and returns its detail. */
    FragmentSettingsManagementDetail detail(ListView list, int position) {
        // No row view is passed; the click carries only position and id.
        list.performItemClick(null, position, position);
        return shown(FragmentSettingsManagementDetail.class);
    }

    static Dialog action(FragmentSettingsManagementDetail detail, int item) {
        ((Toolbar) detail.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        return ShadowDialog.getLatestDialog();
    }

    Store.ManagedUnit managed(String name) {
        for (Store.ManagedUnit unit : server.store().managedUnits)
            if (unit.name.equals(name))
                return unit;
        return null;
    }

    @Test
    public void changeTheCardPin() {
        ListView list = units(4);
        // Sending with no PIN entered is refused with the four-digit toast, and the dialog stays
        // open.
        Dialog dialog = action(detail(list, 0), R.id.action_pinchange);
        assertEquals("El PIN debe tener 4 d\u00edgitos", toastAfter(() -> dialog.findViewById(R.id.btnAddCard).performClick()));
        ((EditText) dialog.findViewById(R.id.etPin)).setText("4321");
        dialog.findViewById(R.id.btnAddCard).performClick();
        // The dialog closes only on success, and the new PIN is then in the store.
        settle(() -> !dialog.isShowing());
        assertEquals("4321", managed("Cami\u00f3n 30").pin);

        // the system back closes it
        shown(FragmentSettingsManagementDetail.class).getDialog().onBackPressed();
        // Waits until the back press has removed the detail, so the next tap opens a fresh one.
        settle(() -> find(FragmentSettingsManagementDetail.class) == null);
        Dialog again = action(detail(list, 0), R.id.action_pinchange);
        ((EditText) again.findViewById(R.id.etPin)).setText("1111");
        // Even though the screens are left before the answer, the new PIN still reaches the store.
        leaveDuringTheAnswer(again);
        assertEquals("1111", managed("Cami\u00f3n 30").pin);
        // Unit 1's card cannot have its PIN changed, but a new card can still be requested for it.
        Toolbar cancelled = detail(list, 1).getView().findViewById(R.id.toolbar);
        assertFalse(cancelled.getMenu().findItem(R.id.action_pinchange).isEnabled());
        assertTrue(cancelled.getMenu().findItem(R.id.action_request).isEnabled());
    }

    /** Sends the form, then cancels its wait and closes the form and the unit before the answer. */
    void leaveDuringTheAnswer(Dialog form) {
        // Order matters. One looper turn shows the wait and queues the request without running it.
        // Then the wait, the form and the detail are closed, and the looper is drained, so the
        // detail is no longer added. Only after that does settle run the request, and the success
        // message must still appear.
        form.findViewById(R.id.btnAddCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        form.findViewById(R.id.btnClose).performClick();
        find(FragmentSettingsManagementDetail.class).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, find(FragmentSettingsManagementDetail.class));
        settle(() -> main.getString(R.string.management_success_response).equals(dialogText()));
    }

    /** The items an EditSpinner offers. */
    static ListAdapter items(com.reginald.editspinner.EditSpinner spinner) throws Exception {
        // The EditSpinner keeps its items in a private field, read by reflection.
        Field adapter = com.reginald.editspinner.EditSpinner.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        return (ListAdapter) adapter.get(spinner);
    }

    /** A choice from an EditSpinner's drop-down. */
    static void choose(com.reginald.editspinner.EditSpinner spinner, int position) throws Exception {
        // A down then up touch at time 0 and point 0,0 opens the drop-down. Its private popup is
        // then read by reflection to click the item at that position.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Field popup = com.reginald.editspinner.EditSpinner.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(spinner)).performItemClick(position);
    }

    /** The unit's card request form, once it offers the three sectors. */
    Dialog requestForm(FragmentSettingsManagementDetail detail) {
        Dialog dialog = action(detail, R.id.action_request);
        com.reginald.editspinner.EditSpinner sector = dialog.findViewById(R.id.etSector);
        // Waits for the form's three sectors. Reflection's checked exceptions are wrapped because
        // BooleanSupplier cannot throw them.
        settle(() -> {
            try {
                return items(sector) != null && items(sector).getCount() == 3;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return dialog;
    }

    @Test
    public void requestAReplacementCardWithTheUnitsPaymentMedium() throws Exception {
        ListView list = units(4);
        FragmentSettingsManagementDetail detail = detail(list, 0);
        Dialog dialog = requestForm(detail);
        // The payment field is prefilled from the unit's own payment medium.
        assertEquals("TARJETA CHIP", ((EditText) dialog.findViewById(R.id.esPayment)).getText().toString());
        // Sending with no sector chosen shows message 11 and keeps the form open.
        assertEquals(detail.getString(R.string.management_valid_message11), toastAfter(() -> dialog.findViewById(R.id.btnAddCard).performClick()));
        choose(dialog.findViewById(R.id.etSector), 1);
        dialog.findViewById(R.id.btnAddCard).performClick();
        settle(() -> !dialog.isShowing());
        // The new card number appears in the detail once the request succeeds.
        assertEquals("7002300000000013", ((EditText) detail.getView().findViewById(R.id.etCardNumber)).getText().toString());
        Store.ManagedUnit unit = managed("Cami\u00f3n 30");
        // The store records the new card's status, the sector chosen from row 1 (12) and the
        // unit's payment code.
        assertEquals(20, unit.cardStatus);
        assertEquals(12, unit.necSector);
        assertEquals(1, unit.kusaiPayment);

        // A second unit's request is sent and then left before its answer; the store still shows
        // the new status.
        detail.getDialog().onBackPressed();
        settle(() -> find(FragmentSettingsManagementDetail.class) == null);
        Dialog second = requestForm(detail(list, 1));
        choose(second.findViewById(R.id.etSector), 0);
        leaveDuringTheAnswer(second);
        assertEquals(20, managed("Pickup 31").cardStatus);
    }

    /** Signs in and opens the create-unit form from the unit list's toolbar. */
    FragmentUnitCreate form() {
        units(4);
        return addUnit();
    }

    /** Opens the create-unit form from the unit list's toolbar. */
    FragmentUnitCreate addUnit() {
        // The add button lives on the unit list, so the list screen must be shown first.
        tap(shown(FragmentSettingsManagement.class), R.id.btnAddUnit);
        return shown(FragmentUnitCreate.class);
    }

    static void tap(Fragment screen, int... ids) {
        // Clicks run in the order given, so a choice that reveals another field must come before
        // it.
        for (int id : ids)
            screen.getView().findViewById(id).performClick();
    }

    static String label(Fragment screen, int id) {
        return ((Button) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void createAPersonWithTrackingThenItIsListed() throws Exception {
        FragmentUnitCreate form = form();
        // Item 1 of the issuer spinner is the company's chip issuer.
        assertEquals("Chip Log\u00edstica Herrera", items(form.getView().findViewById(R.id.spinnerEmisor)).getItem(1).toString());
        tap(form, R.id.btnOptionPerson, R.id.btnOptionServiceGps);
        type(form, R.id.etName, "moto 32");
        type(form, R.id.etTag, "2987654320101");
        // The name differs only in case from an existing unit, so it is refused as a duplicate.
        assertEquals("Ya existe una unidad con el nombre Moto 32", toastAfter(() -> tap(form, R.id.btnSave)));
        type(form, R.id.etName, "Ana G\u00f3mez");
        tap(form, R.id.btnSave);
        settle(() -> find(FragmentUnitCreate.class) == null);
        // After the form closes, the success alert's confirm button returns to the list, which now
        // holds five units.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ListView list = list(shown(FragmentSettingsManagement.class), 5);
        assertEquals("Ana G\u00f3mez", rowText(list, 4, R.id.subacc_alias));

        // a save still under way when the screen turns is kept, and its answer is dropped
        FragmentUnitCreate again = addUnit();
        tap(again, R.id.btnOptionPerson, R.id.btnOptionServiceGps);
        type(again, R.id.etName, "Luis Paz");
        type(again, R.id.etTag, "2987654320102");
        tap(again, R.id.btnSave);
        // Recreates the activity while the save is still queued. settle then runs it, and the unit
        // still reaches the store.
        main.recreate();
        settle(() -> managed("Luis Paz") != null);
        Store.ManagedUnit unit = managed("Ana G\u00f3mez");
        // The tag typed for a person is stored as its identification, with tracking on and no
        // card.
        assertEquals("2987654320101", unit.identification);
        assertEquals(1, unit.tracking);
        assertEquals(0, unit.card);
    }

    @Test
    public void formRulesBeforeSaving() {
        FragmentUnitCreate form = form();
        // Each save shows the message for the first rule still broken: messages 1, 2, 4, 6 and
        // then 3 as fields are filled.
        assertEquals(form.getString(R.string.management_valid_message1), toastAfter(() -> tap(form, R.id.btnSave)));
        tap(form, R.id.btnOptionServiceGps);
        assertEquals(form.getString(R.string.management_valid_message2), toastAfter(() -> tap(form, R.id.btnSave)));
        tap(form, R.id.btnOptionPerson);
        assertEquals(form.getString(R.string.management_valid_message4), toastAfter(() -> tap(form, R.id.btnSave)));
        type(form, R.id.etName, "Luis Paz");
        assertEquals(form.getString(R.string.management_valid_message6), toastAfter(() -> tap(form, R.id.btnSave)));
        tap(form, R.id.btnOptionServiceFuel);
        assertEquals(form.getString(R.string.management_valid_message3), toastAfter(() -> tap(form, R.id.btnSave)));
        // No failed save reached the store, which still holds four units.
        assertEquals(4, server.store().managedUnits.size());
        // the system back closes the form
        form.getDialog().onBackPressed();
        // Waits until the back press has removed the form.
        settle(() -> find(FragmentUnitCreate.class) == null);
    }

    @Test
    public void pickTheVehicleRecord() {
        FragmentUnitCreate form = form();
        // The record button is used only after the vehicle option.
        tap(form, R.id.btnOptionVehicle, R.id.btnRecord);
        FragmentUnitCreateRecord record = shown(FragmentUnitCreateRecord.class);
        ListView list = list(record, 2);
        type(record, R.id.etSearch, "hilux");
        // The search keeps one of the two records, and picking it writes its name on the button.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Toyota Hilux 2021", label(form, R.id.btnRecord));
    }

    /** Checks the purses at those rows of the purse list and confirms. */
    void purses(FragmentUnitCreate form, int... rows) {
        // Waits until the list holds every purse in the store, then clicks each given row's switch
        // through a row view freshly built by the adapter. btnGo confirms.
        tap(form, R.id.btnKaeru);
        FragmentUnitCreateKaeru kaeru = shown(FragmentUnitCreateKaeru.class);
        ListView list = list(kaeru, server.store().purses.size());
        for (int row : rows)
            list.getAdapter().getView(row, null, list).findViewById(R.id.sw_exist).performClick();
        tap(kaeru, R.id.btnGo);
    }

    @Test
    public void pickPursesAndTheirServicesShow() {
        // This purse has service set 2, while the others belong to a different set.
        Store.Purse wash = new Store.Purse();   // a purse of another service set
        wash.nectarID = "30";
        wash.necKaeru = 4;
        wash.necSeed = 62;
        wash.seedName = "Servicios";
        wash.kaeruName = "Lavado";
        wash.sabisu = 2;
        server.store().purses.add(wash);
        FragmentUnitCreate form = form();
        tap(form, R.id.btnOptionServiceFuel);
        purses(form, 0);
        assertEquals("1 seleccionado(s)", label(form, R.id.btnKaeru));
        // With one purse picked, the services section stays hidden.
        assertEquals(View.GONE, form.getView().findViewById(R.id.linearService).getVisibility());
        // the purse of the second service set is refused, and the one of the first is kept
        assertEquals(form.getString(R.string.management_valid_message10), toastAfter(() -> purses(form, 2, 3)));
        // Only the purse from the first service set was added, making two, and the services
        // section now shows.
        assertEquals("2 seleccionado(s)", label(form, R.id.btnKaeru));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.linearService).getVisibility());
    }

    @Test
    public void pursesAndSectorsReloadedWhileShown() throws Exception {
        FragmentUnitCreate form = form();
        // Fuel service and RFID payment come first, so the purse and sector pickers are offered.
        tap(form, R.id.btnOptionServiceFuel, R.id.btnOptionPaymentRfid, R.id.btnKaeru);
        FragmentUnitCreateKaeru kaeru = shown(FragmentUnitCreateKaeru.class);
        ListView purses = list(kaeru, server.store().purses.size());
        Store.Purse regular = new Store.Purse();
        regular.nectarID = "30";
        regular.necKaeru = 5;
        regular.necSeed = 61;
        regular.seedName = "Combustible";
        regular.kaeruName = "Regular";
        server.store().purses.add(regular);
        // A purse added while the list is shown appears after the reload.
        reloadWhileShown(kaeru, purses);
        list(kaeru, server.store().purses.size());
        tap(kaeru, R.id.btnGo);

        tap(form, R.id.btnSector);
        FragmentUnitCreateSector sector = shown(FragmentUnitCreateSector.class);
        ListView sectors = list(sector, 3);
        Store.DeliverySector villa = new Store.DeliverySector();
        villa.nectarID = "30";
        villa.necSector = 14;
        villa.name = "Villa Nueva";
        server.store().deliverySectors.add(villa);
        // The same reload check is made on the sector list, which grows from three rows to four.
        reloadWhileShown(sector, sectors);
        list(sector, 4);
    }

    /** Opens the pick list, closes its wait and the list before the answer is read. */
    void leaveBeforeTheAnswer(FragmentUnitCreate form, int button, Class<? extends DialogFragment> type) {
        // One looper turn shows the wait and queues the load. The wait is cancelled and the picker
        // dismissed before settle lets the load run.
        tap(form, button);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        find(type).dismiss();
        settle(() -> find(type) == null);
    }

    @Test
    public void pickListsLeftBeforeAFailedLoadStillTellIt() {
        Store.Purse unnamed = new Store.Purse();   // rows the lists can't read
        unnamed.nectarID = "30";
        server.store().purses.add(unnamed);
        Store.DeliverySector sector = new Store.DeliverySector();
        sector.nectarID = "30";
        server.store().deliverySectors.add(sector);
        Store.Record record = new Store.Record();
        record.nectarID = "30";
        server.store().records.add(record);
        // The request form loads sectors; the form and the detail are closed before that load
        // fails on the unreadable row.
        Dialog request = action(detail(units(4), 0), R.id.action_request);
        request.findViewById(R.id.btnClose).performClick();
        find(FragmentSettingsManagementDetail.class).getDialog().onBackPressed();
        // The failure is shown in a SweetAlertDialog even though its screens are gone.
        settle(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(main.getString(R.string.validate_connection), dialogText());
        // Reset so the next dialogText reads only the next failure.
        ShadowDialog.reset();
        FragmentUnitCreate form = addUnit();
        // Chooses the options that offer the record, purse and sector pickers, each then left
        // before its load fails.
        tap(form, R.id.btnOptionVehicle, R.id.btnOptionServiceFuel, R.id.btnOptionPaymentRfid);
        leaveBeforeTheAnswer(form, R.id.btnRecord, FragmentUnitCreateRecord.class);
        assertEquals(main.getString(R.string.validate_connection), dialogText());
        ShadowDialog.reset();
        leaveBeforeTheAnswer(form, R.id.btnKaeru, FragmentUnitCreateKaeru.class);
        assertEquals(main.getString(R.string.validate_connection), dialogText());
        ShadowDialog.reset();
        leaveBeforeTheAnswer(form, R.id.btnSector, FragmentUnitCreateSector.class);
        assertEquals(main.getString(R.string.validate_connection), dialogText());
    }

    @Test
    public void pickTheDeliverySector() {
        FragmentUnitCreate form = form();
        tap(form, R.id.btnOptionServiceFuel, R.id.btnOptionPaymentRfid);
        // Fuel service with RFID payment shows the sector section.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.linearSector).getVisibility());
        tap(form, R.id.btnSector);
        list(shown(FragmentUnitCreateSector.class), 3).performItemClick(null, 2, 2);
        assertEquals("Mixco", label(form, R.id.btnSector));
    }

    @Test
    public void pickServicesThenSaveAVehicleWithFuel() {
        FragmentUnitCreate form = form();
        tap(form, R.id.btnOptionVehicle, R.id.btnOptionServiceFuel, R.id.btnOptionPaymentCard);
        purses(form, 2);
        tap(form, R.id.btnService);
        FragmentUnitCreateSabisu sabisu = shown(FragmentUnitCreateSabisu.class);
        ExpandableListView services = sabisu.getView().findViewById(R.id.list);
        // The services list groups its entries in two groups.
        settle(() -> services.getExpandableListAdapter() != null && services.getExpandableListAdapter().getGroupCount() == 2);
        // Child 0 of group 1 is the wash service; its view is built from the adapter so its
        // checkbox can be clicked.
        CheckBox wash = (CheckBox) services.getExpandableListAdapter().getChildView(1, 0, false, null, services);
        assertEquals("Lavado exterior", wash.getText().toString());
        wash.performClick();
        tap(sabisu, R.id.btnGo);
        assertEquals("1 seleccionado(s)", label(form, R.id.btnService));
        // opened again it asks again; a search while the answer is read finds what is shown
        tap(form, R.id.btnService);
        // Lets the reopened picker's request run but not deliver, so the search acts on the rows
        // already shown.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        type(find(FragmentUnitCreateSabisu.class), R.id.etSearch, "lavado");
        ExpandableListView shown = find(FragmentUnitCreateSabisu.class).getView().findViewById(R.id.list);
        assertEquals(1, shown.getExpandableListAdapter().getGroupCount());
        tap(find(FragmentUnitCreateSabisu.class), R.id.btnGo);
        // left before its answer, the answer is dropped
        leaveBeforeTheAnswer(form, R.id.btnService, FragmentUnitCreateSabisu.class);
        // The earlier choice of one service survives the dropped answer.
        assertEquals("1 seleccionado(s)", label(form, R.id.btnService));

        tap(form, R.id.btnRecord);
        list(shown(FragmentUnitCreateRecord.class), 2).performItemClick(null, 0, 0);
        tap(form, R.id.btnSector);
        list(shown(FragmentUnitCreateSector.class), 3).performItemClick(null, 0, 0);
        type(form, R.id.etName, "Cami\u00f3n 34");
        type(form, R.id.etTag, "C-340XYZ");
        tap(form, R.id.btnSave);
        settle(() -> managed("Cami\u00f3n 34") != null);
        Store.ManagedUnit unit = managed("Cami\u00f3n 34");
        // The store holds the purse, the service, the record, the sector picked from row 0 and the
        // card payment as chosen.
        assertEquals("[3]", unit.kaerus.toString());
        assertEquals("[21]", unit.sabisuData.toString());
        assertEquals(301, unit.necRecord);
        assertEquals(11, unit.necSector);
        assertEquals(1, unit.kusaiPayment);
    }

    @Test
    public void entryOnlyForSelfManagingUsersAndAnUnknownSessionRefused() {
        // A user who does not manage units never sees the entry button.
        assertEquals(View.GONE, settings(NECTAR_EMAIL, NECTAR_PASS).getView().findViewById(R.id.btnManagement).getVisibility());
        Fragment menu = settings(EMAIL, PASS);
        // The token is expired after sign-in, so the next request is refused.
        server.store().userByEmail(EMAIL).token = "EXPIRED";
        // The refusal shows the processing error, and the screen opens with no adapter on its
        // list.
        assertEquals(menu.getString(R.string.processing_error), toastAfter(() -> tap(menu, R.id.btnManagement)));
        assertEquals(null, ((ListView) shown(FragmentSettingsManagement.class).getView().findViewById(R.id.list)).getAdapter());
    }
}
