/*
 * Binds two switches on the map settings screen to stored map options. Each switch gets its
 * starting state before its listener is attached, so setting that state writes nothing back. The
 * location switch reads its state from the application object and, on change, writes both the
 * "myLocationOnMap" preference and that object's flag. The short-name switch only reads and writes
 * its preference.
 */
package torrotro.combustible.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;

/**
 * Map settings of the tracking tab (opened from FragmentUnits): whether the map follows the
 * device's location ("myLocationOnMap", GlobalVars.myLocation) and whether unit markers show their
 * short names ("showShortName"). FragmentUnits reads both when its view is made again.
 */
public class FragmentSettingsMap extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_map, container, false);
        // requireActivity throws if the fragment is not attached, so the screen cannot be built
        // outside an activity.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        // Pops this screen off the parent manager's back stack at once, returning to the screen
        // that opened it.
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStackImmediate());

        SwitchCompat switchMyLocation = view.findViewById(R.id.switchMyLocation);
        // The starting state comes from the application object, not from the preference, so the
        // two can differ until the switch is toggled.
        switchMyLocation.setChecked(((GlobalVars) requireActivity().getApplication()).getMyLocation());
        switchMyLocation.setOnCheckedChangeListener((button, checked) -> {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next read already sees the new value.
            sharedPrefs.edit().putBoolean("myLocationOnMap", checked).apply();
            ((GlobalVars) requireActivity().getApplication()).setMyLocation(checked);
        });

        SwitchCompat switchShortName = view.findViewById(R.id.switchShortName);
        // Defaults to off when the preference has never been written.
        switchShortName.setChecked(sharedPrefs.getBoolean("showShortName", false));
        switchShortName.setOnCheckedChangeListener((button, checked) ->
                sharedPrefs.edit().putBoolean("showShortName", checked).apply());
        return view;
    }
}
