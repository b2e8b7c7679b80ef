package torrotro.combustible.fragments;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.desmond.squarecamera.CameraActivity;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StationGate;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;

/** Base of the tracking tab's tests: the tab opened from the login, its screens and its map. */
abstract class TrackingTabTest extends StandInTest {

    final MapStandIn map = new MapStandIn();
    /** The map of the trip replay screen. */
    final MapStandIn tripMap = new MapStandIn();
    ActivityMain main;

    @Before
    public void gateStations() throws Exception {
        server.stop();
        server = new StationGate();
        System.setProperty("combustible.server", server.start());
    }

    /**
     * Signs in, waits for the cards tab to keep the user's cards (the station filter offers them)
     * and opens the tracking tab, handing its screens the map as Play services would.
     */
    FragmentUnits openTab(String email, String pass) {
        main = startMain(email, pass);
        waitFor(() -> !GlobalVars.appDatabase.cardDao().getAll().isEmpty());
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                if (f instanceof FragmentUnits)
                    ((FragmentUnits) f).onMapReady(map.map);
                else if (f instanceof FragmentUnitsHistory)
                    ((FragmentUnitsHistory) f).onMapReady(tripMap.map);
            }
        }, true);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_4_TAG);
        waitFor(() -> screen() instanceof FragmentUnits);
        return (FragmentUnits) screen();
    }

    /** The screen in front in the tracking tab. */
    Fragment screen() {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_4_TAG);
        return tab == null ? null : ((BaseContainerFragment) tab).getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** Unit markers have no snippet; station markers carry the station's data in theirs. */
    List<String> unitMarkers() {
        List<String> names = new ArrayList<>();
        for (Marker marker : map.markers())
            if (marker.getSnippet() == null)
                names.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        return names;
    }

    View view(int id) {
        return screen().getView().findViewById(id);
    }

    /** Takes the unit's photo through the camera; the file is kept in the camera's Pictures folder and replaces the placeholder. */
    void takeUnitPhoto(String file) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view(R.id.rivCarImage).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        Drawable placeholder = ((ImageView) view(R.id.rivCarImage)).getDrawable();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, shadowOf(shot).getResultIntent());
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.squarecamera__app_name));
        assertTrue(new File(pictures, file).exists());
        assertNotSame(placeholder, ((ImageView) view(R.id.rivCarImage)).getDrawable());
    }

    Marker marker(double lat, double lon) {
        for (Marker marker : map.markers())
            if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lon)
                return marker;
        throw new AssertionError("no marker at " + lat + "," + lon);
    }
}
