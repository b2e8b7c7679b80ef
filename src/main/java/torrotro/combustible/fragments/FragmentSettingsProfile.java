/*
 * Shows a full-screen dialog with the signed-in user's profile fields and lets the user delete the
 * account. Profile values come from the arguments built by newInstance. In onCreate, the token,
 * email, country and a preference flag are read from default SharedPreferences, and the device id
 * is taken from the first stored Mobile row. Confirming the delete dialog runs AsyncDeleteUser,
 * which posts a removal request off the main thread and, on a true reply, calls signOutEvent to
 * wipe local state and open ActivityLogin. The fields set in onCreate must be filled before
 * onCreateView and the task read them.
 */
package torrotro.combustible.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityLogin;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;
import torrotro.combustible.utils.Utils;

public class FragmentSettingsProfile  extends DialogFragment {

    private Context context;

    /**
     * Used as the log tag when AsyncDeleteUser logs the server reply.
     */
    public static String TAG = "torrotro.combustible.fragments.FragmentSettingsProfile";
    private static final String ARG_FIRSTNAME = "firstName";
    private static final String ARG_LASTNAME = "lastName";
    private static final String ARG_TELEPHONE = "phoneNumer";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_IDUSER = "idUser";
    private static final String ARG_USERNAME = "username";
    /**
     * Loaded in onCreate. xToken, userEmail and idCountry are only used again in signOutEvent's
     * log call, and sIdMobileDevice is sent as deviceID.
     */
    private String xToken, sIdMobileDevice, userEmail, idCountry;

    /**
     * Sent as the request's tag value and also read back as the key of the boolean result in the
     * JSON reply, so the server must answer under the same string.
     */
    public static final String TAG_DELETEUSER = "removeUser";

    private String firstName, lastName, telephone, email, idUser, userName;
    private AppCompatImageView btnBack;
    private TextView tvUsername, tvEmail;
    private EditText etNameProfile, etLastNameProfile, etPhoneProfile, etEmailProfile, etSecondSurnameProfile;
    private Dialog dialogDeleteUser;
    private LinearLayout btnDeleteUser;

    private boolean isNectarUser = false;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * Progress dialog shared by onPreExecute and onPostExecute of the task; it stays null until a
     * deletion is first started.
     */
    SweetAlertDialog pDialog = null;


    public FragmentSettingsProfile() {

    }

    /**
     * Stores each value under its ARG_ key so the system can recreate the fragment with the same
     * data; the empty constructor alone leaves all profile fields null.
     */
    public static FragmentSettingsProfile newInstance(String firstName, String lastName, String telephone, String email,  String idUser, String userName) {
        FragmentSettingsProfile fragment = new FragmentSettingsProfile();
        Bundle args = new Bundle();
        args.putString(ARG_FIRSTNAME, firstName);
        args.putString(ARG_LASTNAME, lastName);
        args.putString(ARG_TELEPHONE, telephone);
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_IDUSER, idUser);
        args.putString(ARG_USERNAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the device default theme makes the dialog fill the screen like a page.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        context= getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        xToken = sharedPref.getString("token", "");
        userEmail = sharedPref.getString("xUserCustom", "");
        // Defaults to "0" so the Integer.parseInt in signOutEvent still gets a number when no
        // country was saved.
        idCountry = sharedPref.getString("idCountry", "0");
        isNectarUser = sharedPref.getBoolean("isNectarUser",false);

        if (getArguments() != null) {
            this.firstName = getArguments().getString(ARG_FIRSTNAME);
            this.lastName = getArguments().getString(ARG_LASTNAME);
            this.telephone = getArguments().getString(ARG_TELEPHONE);
            this.email = getArguments().getString(ARG_EMAIL);
            this.idUser = getArguments().getString(ARG_IDUSER);
            this.userName = getArguments().getString(ARG_USERNAME);
        }

        // Only the first Mobile row is used; with an empty table or a null id, sIdMobileDevice
        // stays null and the request sends a null deviceID.
        List<Mobile> listMobile = GlobalVars.appDatabase.mobileDao().getAll();
        if (!listMobile.isEmpty()) {
            Mobile mobile = listMobile.get(0);
            if (mobile.idMobileDevice != null) {
                this.sIdMobileDevice = mobile.idMobileDevice;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // window styling is skipped then.
        if (getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar_light));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        View view = inflater.inflate(R.layout.fragment_settings_profile, container, false);
        btnBack = view.findViewById(R.id.back);
        tvUsername = view.findViewById(R.id.tvUsername); tvUsername.setText(userName);
        tvEmail = view.findViewById(R.id.tvEmail); tvEmail.setText(email);

        etNameProfile = view.findViewById(R.id.etNameProfile); etNameProfile.setText(firstName);
        etLastNameProfile = view.findViewById(R.id.etLastNameProfile);  etLastNameProfile.setText(lastName);
        // The second surname box always shows a dash, since no second surname is passed in.
        etSecondSurnameProfile = view.findViewById(R.id.etSecondSurnameProfile);  etSecondSurnameProfile.setText("-");
        etPhoneProfile = view.findViewById(R.id.etPhoneProfile);  etPhoneProfile.setText(telephone);
        etEmailProfile = view.findViewById(R.id.etEmailProfile);  etEmailProfile.setText(email);

        btnDeleteUser = view.findViewById(R.id.btnDeleteUser); btnDeleteUser.setOnClickListener(view1 -> showDialogDeleteUser());
        // When the stored isNectarUser flag is true the button is GONE, so the delete flow cannot
        // start from this screen.
        btnDeleteUser.setVisibility(isNectarUser? View.GONE: View.VISIBLE);
        btnBack.setOnClickListener(view1 -> dismiss());

        return view;
    }

    public void showDialogDeleteUser() {
        dialogDeleteUser = new Dialog(context);
        dialogDeleteUser.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteUser.setContentView(R.layout.dialog_delete_user);
        dialogDeleteUser.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogDeleteUser.setCancelable(true);
        Button yes = dialogDeleteUser.findViewById(R.id.btn_yes_deleteuser);
        Button no = dialogDeleteUser.findViewById(R.id.btn_no_deleteuser);

        // Each tap starts a new task; the confirmation dialog stays open until the reply arrives.
        yes.setOnClickListener(view -> new AsyncDeleteUser().execute());

        no.setOnClickListener(view -> dialogDeleteUser.dismiss());
        dialogDeleteUser.show();
    }

    /**
     * Inner class so it can read idUser, sIdMobileDevice and both dialogs of the enclosing
     * fragment.
     */
    class AsyncDeleteUser extends AsyncTask<Void, Void, Void> {

        private boolean response;
        private String message;
        Application app;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(FragmentSettingsProfile.this.context, SweetAlertDialog.PROGRESS_TYPE);
            // The resolved ARGB int is turned into a hex string with a leading # and parsed back,
            // e.g. 0xFF3F51B5 becomes "#ff3f51b5".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(FragmentSettingsProfile.this.context, R.color.colorButton))));
            pDialog.setTitleText(getString(R.string.loadingDeleteUser));
            // Not cancelable, so the user cannot leave the progress view while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("tag", TAG_DELETEUSER);
            postDataParams.put("idUser", idUser);
            postDataParams.put("app", "monipak");
            postDataParams.put("deviceID", sIdMobileDevice);

            // Runs on the background thread; the raw reply is logged before it is parsed.
            JSONObject json = Utils.getJSON(postDataParams, ActivityMain.userURL);
            Log.d(TAG, json.toString());

            try {

                // A missing or non-boolean value under the removeUser key throws JSONException and
                // is treated as a failed deletion.
                this.response = json.getBoolean(TAG_DELETEUSER);

            } catch (JSONException e) {
                e.printStackTrace();
                this.response = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The progress dialog is hidden only if still showing. A true response then closes the
            // confirmation dialog and signs out; otherwise a long toast appears and the
            // confirmation dialog stays open for another try.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            if (this.response) {
                dialogDeleteUser.dismiss();
                signOutEvent();
            } else {
                Toast.makeText(context,R.string.msgNotDeleteUser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clears all default preferences, the image cache, stored users and the Facebook login
     * session, sends one log event, then opens ActivityLogin and asks ActivityMain to finish. The
     * token, email and country were copied into fields in onCreate, so the log call still has them
     * after the preferences are cleared.
     */
    public void signOutEvent(){
        Log.e("sync<>", "APP user is log out, starting process to sync log events");
        editor.clear();
        // commit writes synchronously, so the cleared preferences are saved before the login
        // screen starts reading them.
        editor.commit();
        new ImageLoader(context).clearCache();
        GlobalVars.appDatabase.userDao().deleteAll();
        LoginManager.getInstance().logOut();
        // idCountry must parse as an integer here; the "0" default from onCreate covers the unset
        // case.
        Utils.sendOneLog(0,ActivityMain.version,ActivityMain.codeVersion, Integer.parseInt(idCountry),xToken, userEmail,"",ActivityMain.idMobile); //log event
        startActivity(new Intent(getContext(), ActivityLogin.class));
        ((ActivityMain)getActivity()).finishActivity();
    }

}
