/*
 * Shows a full-screen dialog with three switches for welcome, exit and promotion notifications,
 * loads their stored values and writes each toggle back to the database. onCreate runs first: it
 * opens a DBAdapter and reads the user row's notiWelcome, notiExit and notiPromotions columns into
 * int fields. onCreateView then sets each switch from those ints before attaching its listener.
 * Each listener calls the static DBAdapter.updateNotificationSettings with 1 or 0 in that switch's
 * own position and -1 in the others, and the toolbar's back arrow dismisses the dialog.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import torrotro.combustible.R;
import torrotro.combustible.utils.DBAdapter;
import torrotro.combustible.utils.Utils;

public class FragmentSettingsNotifications extends DialogFragment {

    public static final String TAG = "torrotro.combustible.fragments.FragmentSettingsNotifications";

    protected Activity activity;
    protected Context context;

    protected TextView settings_email;
    protected ImageButton btnSave;

    protected Switch switchNotiWelcome, switchNotiExit, switchNotiPromotions;
    /**
     * Copied from the user row in onCreate; when no row is read they keep their default of 0.
     */
    protected int notiWelcome, notiExit, notiPromotions;

    protected Toolbar toolbar;

    private DBAdapter dbHelper;
    private Cursor cursor = null;


    /**
     * Stores the title under "title" in the arguments bundle; nothing in this class reads it back.
     */
    public static FragmentSettingsNotifications newInstance(String title) {
        FragmentSettingsNotifications frag = new FragmentSettingsNotifications();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_notifications, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText(R.string.title_fsn_notifications);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCards();
            }
        });

        ((ImageButton) view.findViewById(R.id.btnSave)).setVisibility(View.GONE);

        switchNotiWelcome = (Switch) view.findViewById(R.id.switchNotiWelcome);
        switchNotiExit = (Switch) view.findViewById(R.id.switchNotiExit);
        switchNotiPromotions = (Switch) view.findViewById(R.id.switchNotiPromotions);

        // The states are applied before the listeners below are attached, so restoring the saved
        // values does not call updateNotificationSettings.
        switchNotiWelcome.setChecked(Utils.intToBool(notiWelcome));
        switchNotiExit.setChecked(Utils.intToBool(notiExit));
        switchNotiPromotions.setChecked(Utils.intToBool(notiPromotions));

        switchNotiWelcome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v("Switch State=", "" + isChecked);
                // The four arguments follow the order welcome, exit, promotions, then a fourth
                // slot; this switch fills the first with 1 or 0 and passes -1 for the other three.
                if (isChecked)
                    DBAdapter.updateNotificationSettings(1, -1, -1,-1);
                else
                    DBAdapter.updateNotificationSettings(0, -1, -1,-1);
            }
        });

        switchNotiExit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v("Switch State=", "" + isChecked);
                // Same call shape as the welcome switch, with 1 or 0 in the second position.
                if (isChecked)
                    DBAdapter.updateNotificationSettings(-1, 1, -1,-1);
                else
                    DBAdapter.updateNotificationSettings(-1, 0, -1,-1);
            }
        });

        switchNotiPromotions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v("Switch State=", "" + isChecked);
                // Same call shape, with 1 or 0 in the third position.
                if (isChecked)
                    DBAdapter.updateNotificationSettings(-1, -1, 1,-1);
                else
                    DBAdapter.updateNotificationSettings(-1, -1, 0,-1);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the device default theme shows the dialog without a dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);

        context = getActivity();

        dbHelper = new DBAdapter(context);
        dbHelper.open();
        // This load has to happen in onCreate because onCreateView, which runs later, reads the
        // three fields it fills.
        cursor = dbHelper.fetchUserData();

        // For a null or empty cursor, any open cursor is closed and the flags stay at 0, so every
        // switch starts from that value.
        if (Utils.isCursorEmpty(cursor)) {
            if (cursor != null)
                cursor.close();
            return;
        }
        // Only the first row is read, even if the query returns more than one.
        if (cursor.moveToFirst()) {
            notiWelcome = cursor.getInt(cursor.getColumnIndex("notiWelcome"));
            notiExit = cursor.getInt(cursor.getColumnIndex("notiExit"));
            notiPromotions = cursor.getInt(cursor.getColumnIndex("notiPromotions"));
        }
        cursor.close();
    }

    private void goToCards() {
        dismiss();
    }
}
