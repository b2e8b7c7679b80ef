package torrotro.combustible.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.DBAdapter;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Root of tab 5, the settings: one entry per settings screen, each shown as the dialog its
 * newInstance makes (self-management only for the users with selfManagement), the
 * fuel measure unit that the card screens show (preference
 * {@link FragmentSettingsCards#PREF_SETTING_MEASURE_UNIT}: 0 litres, 1 gallons) and the sign-out.
 */
public class FragmentSettings extends Fragment {

    public static final String TAG = FragmentSettings.class.getName();

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The signed-in user that the login stored.
        user = GlobalVars.appDatabase.userDao().getAll().get(0);
        Utils.sendOneLog(DBAdapter.EVENT_CONFIG, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(user.getCountry()),
                user.getToken(), user.getEmail(), "", ActivityMain.idMobile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.btnProfile).setOnClickListener(v -> show(profile(), FragmentSettingsProfile.TAG));
        view.findViewById(R.id.btnEditProfile).setOnClickListener(v ->
                show(FragmentSettingsEditProfile.newInstance(getString(R.string.title_fsep_editcount)), FragmentSettingsEditProfile.TAG));
        view.findViewById(R.id.btnCards).setOnClickListener(v ->
                show(FragmentSettingsCards.newInstance(getString(R.string.title_fsc_cards)), FragmentSettingsCards.TAG));
        // Self-management only for the users the login enabled it for: the login keeps it in the
        // stored user (the preference of that name is rewritten by the device registration).
        View management = view.findViewById(R.id.btnManagement);
        management.setVisibility(user.getSelfManagement() > 0 ? View.VISIBLE : View.GONE);
        management.setOnClickListener(v -> show(FragmentSettingsManagement.newInstance(getString(R.string.title_fsm_self_management)),
                FragmentSettingsManagement.TAG));
        view.findViewById(R.id.btnObd2).setOnClickListener(v ->
                show(FragmentSettingsObd2.newInstance(getString(R.string.title_fsObd2_settings)), FragmentSettingsObd2.TAG));
        view.findViewById(R.id.btnNotifications).setOnClickListener(v ->
                show(FragmentSettingsNotifications.newInstance(getString(R.string.title_fsn_notifications)), FragmentSettingsNotifications.TAG));
        view.findViewById(R.id.btnTerms).setOnClickListener(v -> show(FragmentTermAndCondition.newInstance(true), "TermAndConditions"));
        view.findViewById(R.id.btnSignOut).setOnClickListener(v -> signOut());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        RadioGroup measureUnit = view.findViewById(R.id.rgMeasureUnit);
        measureUnit.check(sharedPref.getInt(FragmentSettingsCards.PREF_SETTING_MEASURE_UNIT, 0) == 1 ? R.id.rbGallons : R.id.rbLiters);
        measureUnit.setOnCheckedChangeListener((group, checkedId) -> sharedPref.edit()
                .putInt(FragmentSettingsCards.PREF_SETTING_MEASURE_UNIT, checkedId == R.id.rbGallons ? 1 : 0).commit());
        return view;
    }

    private void show(DialogFragment dialog, String tag) {
        dialog.show(getParentFragmentManager(), tag);
    }

    /** The profile, with the name and phone of the user row that the edit screen updates. */
    private FragmentSettingsProfile profile() {
        DBAdapter dbHelper = new DBAdapter(requireContext()).open();
        Cursor cursor = dbHelper.fetchUserData();
        String firstName = cursor.getString(cursor.getColumnIndex(DBAdapter.KEY_FIRSTNAME));
        String lastName = cursor.getString(cursor.getColumnIndex(DBAdapter.KEY_LASTNAME));
        String telephone = cursor.getString(cursor.getColumnIndex(DBAdapter.KEY_TELEPHONE));
        cursor.close();
        dbHelper.close();
        return FragmentSettingsProfile.newInstance(firstName, lastName, telephone, user.getEmail(),
                user.getIdUser(), String.format("%s %s", firstName, lastName));
    }

    /** The profile screen's sign-out, run without showing that screen. */
    private void signOut() {
        FragmentSettingsProfile profile = profile();
        profile.setShowsDialog(false);
        getParentFragmentManager().beginTransaction().add(profile, FragmentSettingsProfile.TAG).commitNow();
        profile.signOutEvent();
    }
}
