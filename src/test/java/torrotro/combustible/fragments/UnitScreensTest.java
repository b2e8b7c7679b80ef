/*
 * Drives the tracking tab's unit screens against the server's store: each test opens the tab,
 * clicks a unit's marker on the map, waits for the screen that unit opens, then checks what the
 * screen shows or what the store received. tapUnit and tap find a marker by the coordinates in
 * UNITS, whose rows match the store's units by index, so a test can take that same unit from
 * server.store() and change it between visits. command, waitForMessage and back act on the toolbar
 * and the latest dialog, page and find reach into nested fragments and dialog views, and speed
 * reads a gauge's value by reflection. Tests that change the store and revisit a screen go back to
 * the map first, so the next tap loads the changed data.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.Store;
import torrotro.combustible.R;

/** The unit detail screens: commands, sensors, navigation, OBD-II, photo, fuel gauges, trip replay. */
public class UnitScreensTest extends TrackingTabTest {

    /**
     * Row i holds the latitude and longitude of the store's unit i; marker() compares doubles
     * exactly, so these values must equal the store's positions to the last digit.
     */
    private static final double[][] UNITS = {{14.6090, -90.5250}, {14.6262, -90.5550}, {14.5669, -90.5453}};

    /** Opens the tracking tab and taps the store's unit i (0: GPS, 1: OBD-II, 2: CLIP); returns it. */
    private Store.Unit tapUnit(int i, Class<? extends Fragment> screen) {
        // openTab returns once the map screen is in front; the unit markers may still be missing,
        // which tap waits for.
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        return tap(i, screen);
    }

    /** Taps the store's unit i on the map and waits for its screen. */
    private Store.Unit tap(int i, Class<? extends Fragment> screen) {
        // Units reach the map only after the server answers, and marker() throws an AssertionError
        // if it runs before its marker exists.
        waitFor(() -> unitMarkers().size() == 3);
        map.click(marker(UNITS[i][0], UNITS[i][1]));
        waitFor(() -> screen.isInstance(screen()));
        // This is the store's own object, so a test can later read the commands it received or
        // change its privileges or owner before the next request.
        return server.store().units.get(i);
    }

    private Menu menu() {
        // view() resolves against screen(), so this is the toolbar of whichever screen is in front
        // at the time of the call.
        return ((Toolbar) view(R.id.toolbar)).getMenu();
    }

    /** Sends the command of the menu item and confirms it in the dialog, which closes. */
    private void command(int item) {
        // performIdentifierAction returns true only when the item was handled, which here means
        // the confirmation dialog opened and is now the latest dialog.
        assertTrue(menu().performIdentifierAction(item, 0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The command is sent only on the positive button; the next line checks that the dialog
        // also dismissed itself.
        confirm.findViewById(R.id.btnPositive).performClick();
        assertFalse(confirm.isShowing());
    }

    /** Waits for the SweetAlert message shown last. */
    private void waitForMessage(String text) {
        // Polls until the latest dialog is a SweetAlertDialog carrying that exact text; a toast or
        // a dialog of another kind never satisfies it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && dialogText().equals(text));
    }

    /** The toolbar's back arrow. */
    private void back() {
        finishRequests();
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        // The back arrow has no id in the layout, so it is found as an ImageButton child of the
        // toolbar, and every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        waitFor(() -> true);
    }

    /**
     * Throws if the id is missing under the root or the view there is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int speed(View gauge) throws Exception {
        // The gauge's shown value sits in the library's private field named speed; if that field
        // does not exist, getDeclaredField throws NoSuchFieldException.
        Field speed = ImageSpeedometer.class.getDeclaredField("speed");
        speed.setAccessible(true);
        return speed.getInt(gauge);
    }

    /** The page of the OBD-II pager of the given class. */
    private View page(Class<? extends Fragment> type) {
        // Pager pages are child fragments of the OBD-II screen; a page fragment whose view is not
        // created yet is skipped.
        for (Fragment f : screen().getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: returns the root itself when it matches, otherwise the first match among
        // its descendants in child order, or null; it reaches the pickers inside the date dialog,
        // which are looked up by type, not id.
        if (type.isInstance(root))
            return (T) root;
        // For a root that is not a ViewGroup the loop condition fails before any cast, so a leaf
        // without a match falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aCommandIsConfirmedThenSentAsTheUnitsPrivilegesAllow() {
        // Unit 0 opens the plain detail screen, whose menu enables start and disables the iButton
        // action from the unit's privileges.
        Store.Unit unit = tapUnit(0, FragmentUnitDetail.class);
        assertTrue(menu().findItem(R.id.action_start).isEnabled());
        assertFalse(menu().findItem(R.id.action_ibuton).isEnabled());

        // Cancelling with the negative button sends nothing and only shows a toast.
        assertTrue(menu().performIdentifierAction(R.id.action_open_doors, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals("El usuario canceló el comando.", ShadowToast.getTextOfLatestToast());

        // Confirming the same item records exactly one DOOR command in the store under the
        // signed-in user.
        command(R.id.action_open_doors);
        waitForMessage("Comando enviado correctamente");
        assertEquals(1, unit.commands.size());
        assertEquals("DOOR", unit.commands.get(0).type);
        assertEquals("alopez", unit.commands.get(0).user);
    }

    @Test
    public void aClipUnitsCommandsFollowItsDoorPrivilegeAndItsAnswerIsReadWhole() {
        // Set before the tap so the unit the screen loads already carries door privilege 1.
        server.store().units.get(2).privileges.door = 1;
        Store.Unit unit = tapUnit(2, FragmentUnitDetailClip1.class);
        assertTrue(menu().findItem(R.id.action_fuel).isEnabled());
        command(R.id.action_start);
        // This screen reports success with a toast, not with a SweetAlert message as the plain
        // detail screen does.
        waitFor(() -> "Comando enviado correctamente".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ON", unit.commands.get(0).type);
    }

    @Test
    public void aCommandTheServerNoLongerAllowsIsRefusedWithItsMessage() {
        // Privileges change after the screen opened, so the menu still offers the command and only
        // the server refuses it.
        Store.Unit unit = tapUnit(0, FragmentUnitDetail.class);
        unit.privileges.door = 0;
        command(R.id.action_open_doors);
        waitForMessage("Comando no permitido para la unidad");
        // Reassigning the unit to another user brings a different refusal; neither refused command
        // is recorded in the store.
        unit.idUser = "2";
        command(R.id.action_locate);
        waitForMessage("Unidad no asignada al usuario");
        assertTrue(unit.commands.isEmpty());
    }

    @Test
    public void temperatureSensors() {
        tapUnit(0, FragmentUnitDetail.class);
        // The sensor row becomes visible only once the unit's temperatures arrive.
        waitFor(() -> view(R.id.lyt_sensors).getVisibility() == View.VISIBLE);
        // Each sensor shows its value, a space, a newline, a space and its label.
        assertEquals("4.2 \n Sensor 1", text(screen().getView(), R.id.tvSensor1));
        assertEquals("-18.3 \n Sensor 3", text(screen().getView(), R.id.tvSensor3));

        // a unit without sensors shows none, not the previous unit's
        back();
        // With the temperatures emptied, the revisit must hide the row rather than keep the values
        // from the earlier visit.
        server.store().units.get(0).temperatures.clear();
        tap(0, FragmentUnitDetail.class);
        finishRequests();
        assertEquals(View.GONE, view(R.id.lyt_sensors).getVisibility());
    }

    @Test
    public void navigateToTheUnitWithWazeOrGoogleMaps() {
        tapUnit(0, FragmentUnitDetail.class);
        // The Waze button opens a chooser whose main intent is the waze URI and whose first
        // initial intent is Google Maps navigation, both carrying unit 0's position with its
        // trailing zero dropped (14.6090 shows as 14.609).
        view(R.id.ibWaze).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("waze://?ll=14.609, -90.525&navigate=yes",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals("google.navigation:q=14.609, -90.525",
                ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getDataString());
    }

    @Test
    public void obdDataOnTwoPages() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        // Written after the tab opens but before the tap, so the preference is in place when the
        // OBD-II screen opens.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("setting_max_accel", "60").commit();
        tap(1, FragmentUnitDetailOBDII.class);
        // The fields fill only after the unit's answer, so the test waits on the brand text before
        // reading the others.
        waitFor(() -> text(screen().getView(), R.id.tvBrandModelYear).equals("Toyota Hilux 2019"));
        assertEquals("2", text(screen().getView(), R.id.tvDTCAmount));
        assertEquals("2024-03-05 09:15:00 ENG OFF", text(screen().getView(), R.id.tvEngineOffOn));

        View one = page(FragmentUnitDetailOBDIIPagerOne.class);
        assertEquals("0 Km/h", text(one, R.id.tvFuelExtract));
        assertEquals("2", text(one, R.id.tvOdom));
        assertEquals("12 %", text(one, R.id.tvFuelEnter));
        // The button on page one opens a dialog explaining the accelerations counted above the
        // threshold.
        one.findViewById(R.id.btnOdom).performClick();
        assertEquals("Aceleraciones de hoy por encima del umbral establecido",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        ((ViewPager) view(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> true);
        // Page two is looked up only after the pager moved to it, so its view has been created.
        View two = page(FragmentUnitDetailOBDIIPagerTwo.class);
        assertEquals("84,214 Km", text(two, R.id.tvOdom));
        assertEquals("-8 %", text(two, R.id.tvFuelExtract));
        assertEquals("12.6 V", text(two, R.id.tvBattery));

        // a later answer without an extraction event doesn't show the earlier one
        back();
        // An empty extraction replaces the earlier event; the revisit must not keep showing the
        // earlier value on page two.
        server.store().units.get(1).obd.extraction = new Store.Extraction();
        tap(1, FragmentUnitDetailOBDII.class);
        // The DTC count showing again marks that the new answer has been applied before page two
        // is checked.
        waitFor(() -> text(screen().getView(), R.id.tvDTCAmount).equals("2"));
        ((ViewPager) view(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> true);
        assertNotEquals("-8 %", text(page(FragmentUnitDetailOBDIIPagerTwo.class), R.id.tvFuelExtract));
    }

    @Test
    public void obdDataOfAUnitNoLongerTheUsersIsRefused() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        // The markers are awaited before the reassignment, so the marker exists but the unit's
        // data request is refused and reported with a toast.
        waitFor(() -> unitMarkers().size() == 3);
        server.store().units.get(1).idUser = "2";
        map.click(marker(UNITS[1][0], UNITS[1][1]));
        waitFor(() -> "Error en la respuesta del servicio".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void engineFaultCodes() {
        // tapped before the unit's answer, the engine shows no codes
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        // AsyncTasks go to this paused executor and run only when runAll is called, which keeps
        // the unit's answer from arriving while the screen opens.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        map.click(marker(UNITS[1][0], UNITS[1][1]));
        // runAll returns a count that is never negative, so it never makes the condition true; it
        // only runs the tasks held so far while the OBD-II screen has not yet appeared.
        waitFor(() -> screen() instanceof FragmentUnitDetailOBDII || held.runAll() < 0);
        view(R.id.btnEngine).performClick();
        waitFor(() -> screen() instanceof FragmentUnitsEngineErrors);
        // With the answer still held, the fault list has no adapter at all.
        assertNull(((ListView) view(R.id.list)).getAdapter());
        // Restoring the default executor and running what is held lets the answer arrive before
        // going back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.runAll();
        back();

        // Once the count shows, the fault screen opened again lists both codes and repeats the
        // vehicle's brand line.
        waitFor(() -> text(screen().getView(), R.id.tvDTCAmount).equals("2"));
        view(R.id.btnEngine).performClick();
        waitFor(() -> screen() instanceof FragmentUnitsEngineErrors);
        assertEquals("2 alertas detectadas.", text(screen().getView(), R.id.tvErrorsInfo));
        assertEquals(2, ((ListView) view(R.id.list)).getAdapter().getCount());
        assertEquals("Toyota Hilux 2019", text(screen().getView(), R.id.tvBrandModelYear));
    }

    @Test
    public void photoOfTheUnitFromItsObdScreen() {
        tapUnit(1, FragmentUnitDetailOBDII.class);
        // takeUnitPhoto checks that a file with this name, built from unit 1's data, exists in the
        // camera's Pictures folder and that the placeholder was replaced.
        takeUnitPhoto("502_Pickup_7_:_P-456FGH.jpg");
    }

    @Test
    public void fuelGaugesOfAClipUnit() throws Exception {
        tapUnit(2, FragmentUnitDetailClip1.class);
        // The fuel button opens the gauge screen, whose gauges fill only after the unit's answer.
        view(R.id.ibFuel).performClick();
        waitFor(() -> screen() instanceof FragmentUnitDetailClipNew);
        waitFor(() -> {
            try {
                // Reflection's checked exceptions cannot leave the lambda, so they are rethrown
                // unchecked and fail the wait.
                return speed(view(R.id.fuel_after_last_trans)) == 95;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Once one gauge holds its value, the others are read directly.
        assertEquals(62, speed(view(R.id.fuel_play)));
        assertEquals(60, speed(view(R.id.fuel_pause)));
        assertEquals(18, speed(view(R.id.fuel_before_last_trans)));
        assertEquals(70, speed(view(R.id.fuel_sustraccion_before)));
        assertEquals(55, speed(view(R.id.fuel_sustraccion_after)));
    }

    @Test
    public void tripReplay() {
        tapUnit(0, FragmentUnitDetail.class);
        view(R.id.ibHistory).performClick();
        // Before a start is picked, the replay shows a distance of 0 and no markers.
        waitFor(() -> screen() instanceof FragmentUnitsHistory && text(screen().getView(), R.id.tvDistance).equals("0"));
        assertTrue(tripMap.markers().isEmpty());

        // Picking midnight loads that day's points, which give three markers and the trip summary
        // checked below.
        startAt(0, 0);
        waitFor(() -> tripMap.markers().size() == 3);
        assertEquals("2024-03-05 00:00", text(screen().getView(), R.id.tvDateStart));
        assertEquals("7", text(screen().getView(), R.id.tvTripTimeMins));
        assertEquals("1", text(screen().getView(), R.id.tvDistance));
        assertEquals("43", text(screen().getView(), R.id.tvMaxSpeed));

        // Play and pause swap visibility with each other on every press.
        view(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, view(R.id.btnPause).getVisibility());
        view(R.id.btnPause).performClick();
        assertEquals(View.VISIBLE, view(R.id.btnPlay).getVisibility());
        view(R.id.btnPlay).performClick();
        // Two seconds of main-looper time play the whole range; the end time shows its last point
        // and play comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2024-03-05 10:42:00", text(screen().getView(), R.id.tvDateEnd));
        assertEquals(View.VISIBLE, view(R.id.btnPlay).getVisibility());

        // a later range plays each of its points, its trail from its own first point, and the controls move over it alone
        List<String> played = List.of("2024-03-05 18:40:00", "2024-03-05 18:50:00", "2024-03-05 19:00:00",
                "2024-03-05 19:10:00", "2024-03-05 19:20:00");
        // Five points ten minutes apart on one longitude, with latitudes rising by 0.001, are
        // added to unit 0's track.
        double[] latitudes = {14.624, 14.625, 14.626, 14.627, 14.628};
        for (int i = 0; i < 5; i++) {
            Store.TrackPoint point = new Store.TrackPoint();
            point.lat = latitudes[i];
            point.lon = -90.52;
            point.date = played.get(i);
            server.store().units.get(0).tracking.add(point);
        }
        // Starting at 18:00 leaves only the added points in range, so five markers appear.
        startAt(18, 0);
        waitFor(() -> tripMap.markers().size() == 5);
        List<String> shown = new ArrayList<>();
        ((TextView) view(R.id.tvDateEnd)).addTextChangedListener(new TextWatcher() {
            // The watcher records every end time shown, so the test checks each point is shown
            // once and in order.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        view(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(played, shown);
        // The newest polyline holds only the range's first point, so the trail starts in this
        // range, not at the earlier one.
        assertEquals(List.of(new LatLng(14.624, -90.52)), tripMap.polylines.get(tripMap.polylines.size() - 1).getPoints());

        // Forward doubles the speed to 2X and rewind brings it back to 1X.
        view(R.id.btnForward).performClick();
        assertEquals("2X", text(screen().getView(), R.id.tvSpeedX));
        view(R.id.btnRewind).performClick();
        assertEquals("1X", text(screen().getView(), R.id.tvSpeedX));
        // The first-point button brings the marker count back to 3.
        view(R.id.btnFirst).performClick();
        assertEquals(3, tripMap.markers().size());
        // After the last-point button the latitudes read last point, first point, last point:
        // 14.628, 14.624, 14.628.
        view(R.id.btnLast).performClick();
        assertEquals(List.of(14.628, 14.624, 14.628), latitudes());
    }

    /** Picks the trip's start on 2024-03-05 at that time. */
    private void startAt(int hour, int minute) {
        // Tapping the start time shows a dialog fragment tagged SlideDateTimePicker in the
        // screen's parent fragment manager.
        view(R.id.tvDateStart).performClick();
        waitFor(() -> screen().getParentFragmentManager().findFragmentByTag("SlideDateTimePicker") != null);
        Dialog picker = ((DialogFragment) screen().getParentFragmentManager().findFragmentByTag("SlideDateTimePicker")).getDialog();
        DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
        // The date picker's maximum is no later than now, so a future start cannot be picked.
        assertTrue(date.getMaxDate() <= System.currentTimeMillis());
        // DatePicker months count from zero, so 2 is March.
        date.updateDate(2024, 2, 5);
        find(picker.getWindow().getDecorView(), TimePicker.class).setCurrentHour(hour);
        find(picker.getWindow().getDecorView(), TimePicker.class).setCurrentMinute(minute);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Latitudes in the order tripMap.markers() returns the markers.
     */
    private List<Double> latitudes() {
        List<Double> list = new ArrayList<>();
        for (Marker marker : tripMap.markers())
            list.add(marker.getPosition().latitude);
        return list;
    }

    @Test
    public void backFromEachUnitScreen() {
        // Row i pairs unit i's detail screen with the screen its button in next[i] opens.
        Class<?>[][] screens = {{FragmentUnitDetail.class, FragmentUnitsHistory.class},
                {FragmentUnitDetailOBDII.class, FragmentUnitsEngineErrors.class},
                {FragmentUnitDetailClip1.class, FragmentUnitDetailClipNew.class}};
        int[] next = {R.id.ibHistory, R.id.btnEngine, R.id.ibFuel};
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        for (int i = 0; i < 3; i++) {
            Class<?>[] pair = screens[i];
            // Each round starts on the map with all three markers.
            waitFor(() -> screen() instanceof FragmentUnits && unitMarkers().size() == 3);
            map.click(marker(UNITS[i][0], UNITS[i][1]));
            waitFor(() -> pair[0].isInstance(screen()));
            // The OBD-II unit's engine button is pressed only after its DTC count shows, so the
            // fault screen opens with data.
            if (i == 1)
                waitFor(() -> text(screen().getView(), R.id.tvDTCAmount).equals("2"));
            view(next[i]).performClick();
            waitFor(() -> pair[1].isInstance(screen()));
            // The first back returns to the detail screen, the second to the map.
            back();
            waitFor(() -> pair[0].isInstance(screen()));
            back();
        }
        // Checks the tab ends on the map after the last round.
        waitFor(() -> screen() instanceof FragmentUnits);
    }
}
