/*
 * Shows a dialog where the signed-in user edits first name, last name and phone, and can
 * optionally change the password. onCreate reads the stored user row from the local database into
 * static fields. onCreateView copies those fields into the form, and the save button copies the
 * form back into them before it starts asyncUpdateUser. That task posts the profile to
 * ActivityMain.userURL, and only on a true reply does it write the values to SQLite and, if the
 * password fields pass validation, chain asyncUpdatePass. Both tasks share the static response
 * flag, and the dialog stays open only when the profile update fails.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.DBAdapter;
import torrotro.combustible.utils.Utils;

public class FragmentSettingsEditProfile extends DialogFragment {

    public static final String TAG = FragmentSettingsEditProfile.class.getCanonicalName();
    protected Context context;
    protected Activity activity;
    protected Bundle bundle;
    protected TextView settings_email;
    protected EditText settings_firstName, settings_lastName, settings_telephone, settings_oldPass, settings_newPass;
    protected Toolbar toolbar;
    protected ImageButton btnSave;
    private Cursor cursor = null;
    /**
     * Static, so values outlive this instance. When the database query returns no row, onCreate
     * leaves whatever an earlier instance stored, and the form is filled from that. The save
     * handler and both tasks read and write these same fields.
     */
    public static String idUser, firstName, lastName, email, telephone, oldPass, newPass;
    private DBAdapter dbHelper;
    /**
     * Written by whichever task ran last, on its background thread, and read in that task's
     * onPostExecute. It is false after any JSONException.
     */
    public static boolean response = false;

    /**
     * Stores the title under "title" in the arguments; nothing in this class reads that key.
     */
    public static FragmentSettingsEditProfile newInstance(String title) {
        FragmentSettingsEditProfile frag = new FragmentSettingsEditProfile();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_editprofile,container,false);

        // Hibernar teclado
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Toolbar
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText(R.string.title_fsep_editcount);
        // The back arrow only dismisses the dialog, so nothing typed is sent or stored.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCards();
            }
        });
        settings_firstName = (EditText) view.findViewById(R.id.settings_firstName);
        settings_lastName = (EditText) view.findViewById(R.id.settings_lastName);
        settings_email = (TextView) view.findViewById(R.id.settings_email);
        settings_telephone = (EditText) view.findViewById(R.id.settings_telephone);
        settings_oldPass = (EditText) view.findViewById(R.id.settings_oldPass);
        settings_newPass = (EditText) view.findViewById(R.id.settings_newPass);
        settings_firstName.setText(firstName);
        settings_lastName.setText(lastName);
        settings_email.setText(email);
        settings_telephone.setText(telephone);
        btnSave = (ImageButton) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstName = settings_firstName.getText().toString();
                lastName = settings_lastName.getText().toString();
                // Email is shown read-only and copied back, but asyncUpdateUser does not send it.
                email = settings_email.getText().toString();
                telephone = settings_telephone.getText().toString();
                // Only the two name fields gate the update. If Utils.validate rejects them,
                // nothing is sent and the dialog stays open.
                EditText[] fields = {settings_firstName, settings_lastName};
                if (Utils.validate(fields)) {
                    new asyncUpdateUser().execute();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
        context = getActivity();
        bundle = getArguments();
        dbHelper = new DBAdapter(context);
        dbHelper.open();
        // Consultar id, nombre, email y teléfono del usuario
        cursor = dbHelper.fetchUserData();
        if (!Utils.isCursorEmpty(cursor)) {
            // Only the first row of the result is read.
            if (cursor.moveToFirst()) {
                idUser = cursor.getString(cursor.getColumnIndex("idUser"));
                firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                email = cursor.getString(cursor.getColumnIndex("email"));
                telephone = cursor.getString(cursor.getColumnIndex("telephone"));
            }
        }
        // Closed whether or not it had rows, since every needed value has already been copied into
        // the statics.
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG,"xToken: "+idUser+" firstName:"+firstName+" lastName:"+lastName+" telephone:"+telephone);
    }

    private void goToCards() {
        dismiss();
    }

    // ASYNCTASK PARA ACTUALIZAR CONTRASEÑA
    class asyncUpdatePass extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            response = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String,String> sendObject = new HashMap<>();
            // The server action is chosen by the "tag" entry. idUser comes from onCreate, and both
            // passwords were captured in asyncUpdateUser just before this task started.
            sendObject.put("tag", "updatePassword");
            sendObject.put("idUser", idUser);
            sendObject.put("oldpassword", oldPass);
            sendObject.put("newpassword", newPass);
            JSONObject json = Utils.getJSON(sendObject, ActivityMain.userURL);
            try {
                // A missing or non-boolean "updatePassword" key falls into the catch and counts as
                // failure.
                response = json.getBoolean("updatePassword");
            } catch (JSONException e) {
                e.printStackTrace();
                response = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The profile has already been saved by this point, so both messages report profile
            // success and differ only on the password. The dialog closes in either case.
            if (response) {
                // Contraseña actualizada
                Utils.showToast(context, "Se han actualizado los datos del usuario y la contrase\u00f1a con \u00e9xito");
            } else {
                // Contraseña no actualizada
                Utils.showToast(context, "Se han actualizado los datos del usuario con \u00e9xito, ocurri\u00f3 un error con la contrase\u00f1a");
            }
            goToCards();
        }
    }

    // ASYNCTASK PARA ACTUALIZAR USUARIO
    class asyncUpdateUser extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> sendObject = new HashMap<>();
            // Sends names and phone under the server's lowercase keys; email is not part of the
            // request.
            sendObject.put("tag", "updateProfile");
            sendObject.put("idUser", idUser);
            sendObject.put("firstname", firstName);
            sendObject.put("lastname", lastName);
            sendObject.put("phone", telephone);
            JSONObject json = Utils.getJSON(sendObject, ActivityMain.userURL);
            try {
                response = json.getBoolean("updateProfile");
            } catch (JSONException e) {
                e.printStackTrace();
                response = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (response) {
                // Info del usuario actualizada
                // Actualizo en sqlite
                DBAdapter.updateUserSettings(firstName,lastName,telephone);
                // Cambio password?
                EditText[] fields = {settings_oldPass, settings_newPass};
                // A password change is tried only when both password fields pass Utils.validate.
                // It runs as a separate request after the profile one, so its failure cannot undo
                // the profile change.
                if (Utils.validate(fields)) {
                    oldPass = settings_oldPass.getText().toString();
                    newPass = settings_newPass.getText().toString();
                    new asyncUpdatePass().execute();
                } else {
                    Utils.showToast(context, "Se han actualizado los datos del usuario con \u00e9xito");
                    goToCards();
                }
            } else {
                // No se pudo actualizar la info del usuario
                Utils.showToast(context, "No se pudo actualizar los datos del usuario");
            }
        }
    }
}
