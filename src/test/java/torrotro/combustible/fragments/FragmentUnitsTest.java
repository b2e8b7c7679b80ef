/*
 * Robolectric tests of the tracking tab. Each test signs in through openTab with one of two
 * accounts: the NECTAR account, whose tab puts three units on the map, or the QR account, whose
 * tab loads the stations into listNav. The tests then click views, call the map's click methods or
 * change the server's store, and use waitFor to poll until the tab shows the expected state.
 * Results are read back from the map (markers, camera moves, map type), from listNav, from the
 * default shared preferences, and from the intents that main starts.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.reginald.editspinner.EditSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityGasStationDetail;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;

/** The tracking tab: units and stations on the map, filters, station detail, map settings. */
public class FragmentUnitsTest extends TrackingTabTest {

    /**
     * Only markers with a non-null snippet are counted as stations. Markers without a snippet are
     * left out, so this count can drop to zero while other markers stay on the map.
     */
    private List<Marker> stationMarkers() {
        List<Marker> list = new ArrayList<>();
        for (Marker marker : map.markers())
            if (marker.getSnippet() != null)
                list.add(marker);
        return list;
    }

    /** The station names in the list, in their order. */
    private List<String> stationList(FragmentUnits units) {
        // The order of the rows in listNav is kept, so the sort tests can compare the whole list
        // against an expected order.
        List<String> names = new ArrayList<>();
        // Each row is a map keyed by field name, and "txtNavName" holds the name that the list
        // shows.
        for (java.util.HashMap<String, String> row : units.listNav)
            names.add(row.get("txtNavName"));
        return names;
    }

    /** The product choices of the station filter. */
    @SuppressWarnings("unchecked")
    private static List<String> products(FragmentUnits units) {
        // namesProduct is private, so it is read through reflection.
        try {
            Field names = FragmentUnits.class.getDeclaredField("namesProduct");
            names.setAccessible(true);
            // A null field gives an empty list instead. This lets the waitFor predicates call
            // equals before the filter has loaded any products.
            return names.get(units) == null ? List.of() : (List<String>) names.get(units);
        } catch (ReflectiveOperationException e) {
            // If the field is renamed, the test fails with an unchecked exception, so no test
            // method has to declare a reflective exception.
            throw new IllegalStateException(e);
        }
    }

    /** A choice from an EditSpinner's drop-down. */
    private static void choose(EditSpinner spinner, int position) throws Exception {
        // A down touch and then an up touch open the drop-down. After that, performItemClick on
        // the private popup picks the 0-based position as a tap would.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Field popup = EditSpinner.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(spinner)).performItemClick(position);
    }

    @Test
    public void unitsAndStationsLoadWhenTheTabOpens() {
        // The NECTAR account shows three units, and the first search suggestion is the first
        // unit's name. No stations are loaded, so listNav stays empty.
        FragmentUnits units = openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        assertEquals("Camión 12", ((AutoCompleteTextView) view(R.id.autoCompleteSearchMap)).getAdapter().getItem(0));
        assertEquals(0, units.listNav.size());

        // The database is cleared before the second sign-in in this test.
        GlobalVars.appDatabase.clearAllTables();
        FragmentUnits stations = openTab(QR_EMAIL, QR_PASS);
        waitFor(() -> stations.listNav.size() == server.store().stations.size());
        // The QR account loads every station, shows no units, and hides the search button.
        assertTrue(unitMarkers().isEmpty());
        assertTrue(((FloatingActionButton) view(R.id.floatButtonSearch)).isOrWillBeHidden());
    }

    @Test
    public void reloadShowsTheUnitsAsTheyAreNow() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        // After the third unit is removed from the server, the refresh button fetches again and
        // the map ends with two unit markers.
        server.store().units.remove(2);
        view(R.id.floatButtonRefresh).performClick();
        waitFor(() -> unitMarkers().size() == 2);
    }

    @Test
    public void searchShowsOnlyTheUnitsWhoseNameMatches() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        AutoCompleteTextView search = (AutoCompleteTextView) view(R.id.autoCompleteSearchMap);
        ListView suggestions = new ListView(main);
        suggestions.setAdapter(search.getAdapter());
        // Position 2 and id 2 pick the third suggestion. Only that unit's marker is left, listed
        // by its coordinates (14.5669,-90.5453).
        search.getOnItemClickListener().onItemClick(suggestions, null, 2, 2);
        assertEquals(List.of("14.5669,-90.5453"), unitMarkers());
    }

    @Test
    public void stationsCanBeHiddenAndShownAgain() {
        openTab(QR_EMAIL, QR_PASS);
        int all = server.store().stations.size();
        waitFor(() -> stationMarkers().size() == all);
        AppCompatToggleButton toggle = (AppCompatToggleButton) view(R.id.toggle);
        // Unchecking the toggle removes every station marker, and checking it again brings all of
        // them back.
        toggle.setChecked(false);
        waitFor(() -> stationMarkers().isEmpty());
        toggle.setChecked(true);
        waitFor(() -> stationMarkers().size() == all);
    }

    @Test
    public void satelliteAndNormalMap() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        view(R.id.floatButtonSatellite).performClick();
        // Each click flips the map type: the first click sets satellite and the second sets
        // normal.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        view(R.id.floatButtonSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
    }

    @Test
    public void filterStationsByCardAuthorizerAndProductThenClear() throws Exception {
        FragmentUnits units = openTab(QR_EMAIL, QR_PASS);
        waitFor(() -> units.listNav.size() == server.store().stations.size());
        view(R.id.btnFilter).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_filter).getVisibility());
        choose((EditSpinner) view(R.id.etFilterCard), 0);
        waitFor(() -> products(units).equals(List.of("TODOS", "* Regular")));
        // Authorizer 2 combined with "* Regular" leaves two stations in the list, and the station
        // layout is shown.
        choose((EditSpinner) view(R.id.etAutorizador), 2);
        choose((EditSpinner) view(R.id.etProduct), 1);
        view(R.id.btnApplyFilter).performClick();
        waitFor(() -> stationList(units).equals(List.of("Estación Nectar Reforma", "Servicentro Petapa")));
        assertEquals(View.VISIBLE, view(R.id.layout_station).getVisibility());

        // Clear followed by apply puts every station back in the list.
        view(R.id.btnFilter).performClick();
        view(R.id.btnClear).performClick();
        view(R.id.btnApplyFilter).performClick();
        waitFor(() -> units.listNav.size() == server.store().stations.size());
    }

    @Test
    public void stationListSortsByDistanceAndByPriceOfTheChosenProduct() throws Exception {
        ((GlobalVars) GlobalVars.getAppContext()).setLatitude(14.6349);
        ((GlobalVars) GlobalVars.getAppContext()).setLongitude(-90.5069);
        FragmentUnits units = openTab(QR_EMAIL, QR_PASS);
        waitFor(() -> units.listNav.size() == 5);
        assertEquals("Estación Nectar Reforma", stationList(units).get(0));
        // Sorting by price without a chosen product only shows this dialog.
        view(R.id.btnPrice).performClick();
        assertEquals("Por favor, seleccione el tipo de producto en el icono de filtros", dialogText());

        view(R.id.btnFilter).performClick();
        choose((EditSpinner) view(R.id.etFilterCard), 0);
        waitFor(() -> products(units).equals(List.of("TODOS", "* Regular")));
        choose((EditSpinner) view(R.id.etProduct), 1);
        view(R.id.btnApplyFilter).performClick();
        // The "* Regular" filter leaves 4 of the 5 stations. A price sort then orders those 4 by
        // the price of that product, and the label names the product.
        waitFor(() -> units.listNav.size() == 4);
        view(R.id.btnPrice).performClick();
        assertEquals(List.of("Servicentro Petapa", "Estación Nectar Roosevelt", "Estación Mixco", "Estación Nectar Reforma"),
                stationList(units));
        assertEquals("Ordenado por precio\n * Regular", ((TextView) view(R.id.tvOrderLabel)).getText().toString());
    }

    @Test
    public void aStationFromTheListAndATapOnTheMap() {
        FragmentUnits units = openTab(QR_EMAIL, QR_PASS);
        waitFor(() -> units.listNav.size() == server.store().stations.size());
        RecyclerView list = (RecyclerView) view(R.id.recyclerNav);
        // Measuring and laying out the list makes the RecyclerView create its view holders.
        // Without this, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // lastCamera holds the arguments of the last camera update. Here that is the station's
        // LatLng, whose latitude must match the row's "lat" string, and a zoom of 14.
        LatLng station = (LatLng) map.lastCamera()[0];
        assertEquals(units.listNav.get(1).get("lat"), String.valueOf(station.latitude));
        assertEquals(14.0f, map.lastCamera()[1]);

        // A tap on the map away from any marker hides the Waze button.
        map.clickMap(station);
        assertEquals(View.GONE, view(R.id.btnWaze).getVisibility());
    }

    @Test
    public void stationDetailAndItsRoute() {
        openTab(QR_EMAIL, QR_PASS);
        waitFor(() -> stationMarkers().size() == server.store().stations.size());
        // Tapping the marker at 14.5986,-90.5097 starts the station detail activity. The intent is
        // built into a real screen here, so its texts and the two-row list can be checked.
        map.click(marker(14.5986, -90.5097));
        Intent detail = shadowOf(main).getNextStartedActivity();
        ActivityGasStationDetail screen = Robolectric.buildActivity(ActivityGasStationDetail.class, detail).setup().get();
        assertEquals("Estación Nectar Reforma", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Banrural, BAM", ((TextView) screen.findViewById(R.id.text_bank)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.list)).getCount());

        screen.findViewById(R.id.btnGetRoute).performClick();
        // The detail screen's result is handed back to main as if the screen had returned. main
        // then starts a geo intent whose query is the URL-encoded "name@lat,lng", with six
        // decimals (14.5986 becomes 14.598600; %40 is @ and %2C is a comma).
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("geo:0,0?q=Estaci%C3%B3n%20Nectar%20Reforma%4014.598600%2C-90.509700", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void wazeToTheLastTappedMarkerOrItsStorePage() {
        openTab(QR_EMAIL, QR_PASS);
        waitFor(() -> stationMarkers().size() == server.store().stations.size());
        map.click(marker(14.5986, -90.5097));
        // This drops the detail intent that the marker tap started, so the next started intent is
        // the one from the Waze button.
        shadowOf(main).getNextStartedActivity();
        view(R.id.btnWaze).performClick();
        // The Waze link points to the last tapped marker and asks for navigation.
        assertEquals("waze://?ll=14.5986,-90.5097&navigate=yes", shadowOf(main).getNextStartedActivity().getDataString());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        shadowOf(main.getApplication()).checkActivities(true);
        view(R.id.btnWaze).performClick();
        assertEquals(store.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapSettings() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        view(R.id.floatButtonSettings).performClick();
        // The settings button replaces the tab with FragmentSettingsMap. Its switches write the
        // "showShortName" preference and the application's my-location flag.
        assertTrue(screen() instanceof FragmentSettingsMap);
        ((SwitchCompat) view(R.id.switchShortName)).setChecked(true);
        ((SwitchCompat) view(R.id.switchMyLocation)).setChecked(false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("showShortName", false));
        assertFalse(((GlobalVars) main.getApplication()).getMyLocation());

        // The toolbar's ImageButton child is clicked to leave the settings, which brings the
        // screen back to FragmentUnits.
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(screen() instanceof FragmentUnits);
    }

    @Test
    public void aTappedUnitGetsItsPrivilegesAndOpensTheDetailScreenOfItsGpsType() {
        FragmentUnits tab = openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        // the stations that the station filter puts on the map take their taps, not the units'
        view(R.id.btnFilter).performClick();
        view(R.id.btnApplyFilter).performClick();
        waitFor(() -> !tab.listNav.isEmpty());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The two arrays run parallel to the store's units: unit i sits at units[i] and opens
        // screens[i], the detail screen for its GPS type.
        Class<?>[] screens = {FragmentUnitDetail.class, FragmentUnitDetailOBDII.class, FragmentUnitDetailClip1.class};
        double[][] units = {{14.6090, -90.5250}, {14.6262, -90.5550}, {14.5669, -90.5453}};
        for (int i = 0; i < 3; i++) {
            // Each round first waits to be back on the tab with all three units, because the
            // previous round ended with a back press.
            waitFor(() -> screen() instanceof FragmentUnits && unitMarkers().size() == 3);
            map.click(marker(units[i][0], units[i][1]));
            Class<?> detail = screens[i];
            waitFor(() -> detail.isInstance(screen()));
            Store.Unit unit = server.store().units.get(i);
            assertEquals(unit.nk, screen().getArguments().getString("unitID"));
            // The detail screen's SECONDARY_POINTS list holds one entry more than the unit's
            // tracking points.
            assertEquals(unit.tracking.size() + 1, ((List<?>) screen().getArguments().getSerializable("SECONDARY_POINTS")).size());
            // The -1 default means an unwritten preference fails the check. The values must match
            // the unit's door and ibutton privileges.
            assertEquals(unit.privileges.door, prefs.getInt("DOOR", -1));
            assertEquals(unit.privileges.ibutton, prefs.getInt("IBUTTON", -1));
            // Going back to the tab lets the next unit be tapped.
            main.onBackPressed();
        }
    }

    @Test
    public void photoOfTheTappedUnit() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        // The bottom panel starts hidden.
        assertEquals(View.GONE, view(R.id.llBottomView).getVisibility());
        map.clickMap(new LatLng(14.6, -90.5));
        map.click(marker(14.6090, -90.5250));
        // the tapped unit's panel, after a tap on the map: its name, its photo button and the Waze button
        assertEquals(View.VISIBLE, view(R.id.llBottomView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnWaze).getVisibility());
        assertEquals("Camión 12 (C-123BCD)", ((TextView) view(R.id.tvUnitName)).getText().toString());
        waitFor(() -> screen() instanceof FragmentUnitDetail);
        main.onBackPressed();
        // takeUnitPhoto is given the file name that the unit's photo is stored under.
        takeUnitPhoto("501_Camión_12.jpg");

        // tapped again, the unit shows the photo taken
        map.click(marker(14.6090, -90.5250));
        // The photo view holds a RoundedDrawable, and its source bitmap must come from a path
        // ending in that file name.
        RoundedDrawable photo = (RoundedDrawable) ((ImageView) view(R.id.rivCarImage)).getDrawable();
        assertTrue(shadowOf(photo.getSourceBitmap()).getCreatedFromPath().endsWith("501_Camión_12.jpg"));
        waitFor(() -> screen() instanceof FragmentUnitDetail);
    }

    @Test
    public void aUnitTheServerDoesNotAssignKeepsTheStoredPrivileges() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        // DOOR is stored as 1 and the second unit is given another idUser. After the tap opens its
        // detail screen, DOOR must still be 1.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("DOOR", 1).commit();
        server.store().units.get(1).idUser = "2";
        map.click(marker(14.6262, -90.5550));
        waitFor(() -> screen() instanceof FragmentUnitDetailOBDII);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("DOOR", -1));
    }

    @Test
    public void theMapCameraIsKeptAcrossSignIns() {
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        waitFor(() -> unitMarkers().size() == 3);
        // On the first sign-in, the first camera move is not a CameraPosition. The map's current
        // position is then kept before switching to another tab.
        assertFalse(map.camera.get(0)[0] instanceof CameraPosition);
        CameraPosition kept = map.map.getCameraPosition();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_1_TAG);

        // The recorded moves and the database are cleared, so after the second sign-in the first
        // camera move must restore exactly the kept position.
        map.camera.clear();
        GlobalVars.appDatabase.clearAllTables();
        openTab(NECTAR_EMAIL, NECTAR_PASS);
        assertEquals(kept, map.camera.get(0)[0]);
    }
}
