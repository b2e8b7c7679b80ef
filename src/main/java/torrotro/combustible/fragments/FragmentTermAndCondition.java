/*
 * Shows the terms-and-conditions HTML cached in shared preferences in a full-screen dialog. There
 * are two modes: a closable read-only view, or a mandatory one where a checkbox must be ticked
 * before the button works. When a pending terms id is stored, the button posts the user's
 * acceptance to the server on a background task, clears the stored id on success and closes the
 * dialog. On dismissal the target fragment is sent a result and told through CloseListener that
 * the dialog has closed.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;

import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class FragmentTermAndCondition extends DialogFragment {

    /**
     * Set to the host activity in onCreate; the background task also uses it to build its progress
     * dialog.
     */
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * Terms markup read from the "terms" preference, or an empty string when none is stored.
     */
    String textHtml;
    /**
     * Id of the terms awaiting acceptance; 0 means there is nothing to send, so the button only
     * closes the dialog.
     */
    int idTerm;
    String idUser;
    /**
     * Taken from the arguments; stays false when no arguments were set.
     */
    boolean closable;
    Button btnClose;
    /**
     * Gates the button: true from the start in closable mode, otherwise it follows the checkbox.
     */
    boolean canContinue;
    private Toolbar toolbar;

    public FragmentTermAndCondition() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so it is restored when the
     * fragment is recreated.
     */
    public static FragmentTermAndCondition newInstance(boolean closable) {
        FragmentTermAndCondition frag = new FragmentTermAndCondition();
        Bundle args = new Bundle();
        args.putBoolean("closable", closable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        if (getArguments() != null)
            closable = getArguments().getBoolean("closable");
        // A non-closable dialog ignores back presses and outside taps, so the button is the only
        // way out.
        setCancelable(closable);

        context = getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        textHtml = sharedPreferences.getString("terms", "");
        idTerm = sharedPreferences.getInt("idTerm", 0);
        // Needs at least one stored user; the first row is taken as the current user, and an empty
        // table makes get(0) throw.
        idUser = GlobalVars.appDatabase.userDao().getAll().get(0).getIdUser();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null){
            // This flag must be set for the status bar colour on the next line to take effect.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
        View view = inflater.inflate(R.layout.fragment_term_and_condition, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        CheckBox chkTerm = (CheckBox) view.findViewById(R.id.chkTerm);
        btnClose = (Button) view.findViewById(R.id.btnClose);

        // Closable mode only displays the terms: the checkbox is hidden and both the toolbar arrow
        // and the button close the dialog.
        if (closable){
            chkTerm.setVisibility(View.GONE);
            canContinue = true;

            toolbar.setNavigationIcon(R.drawable.back_gris);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            btnClose.setBackground(getResources().getDrawable(R.drawable.button_rounded_blue_bgsolid));
            btnClose.setText(R.string.settingsTermClose);
        }else {
            canContinue = false;
            btnClose.setText(R.string.settingsContinue);
            btnClose.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray_bgsolid));
            // Ticking enables the button and turns it blue; unticking disables it and turns it
            // gray again.
            chkTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    canContinue = isChecked;

                    btnClose.setBackground(getResources().getDrawable(isChecked ? R.drawable.button_rounded_blue_bgsolid : R.drawable.button_rounded_gray_bgsolid));
                }
            });
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, ticked with idTerm 3 sends acceptance; ticked with idTerm 0 just
                // dismisses; unticked does nothing.
                if (canContinue && idTerm > 0){
                    new asyncAuthorizeTerms().execute();
                }else if(canContinue && idTerm == 0){
                    dismiss();
                }
            }
        });

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // The markup is base64-encoded before loadData, so characters such as '#' or '%' are not
        // read as URL syntax; the MIME type declares UTF-8.
        String base = Base64.encodeToString(textHtml.getBytes(), Base64.NO_PADDING);
        String mimetype = "text/html; charset=UTF-8";
        webView.loadData(base, mimetype, "base64");

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Notify parent and dismiss
        if (getTargetFragment() != null && getActivity() != null) {
            // RESULT_OK and the activity's intent are sent whether or not terms were accepted. The
            // target fragment must implement CloseListener or the cast fails.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            ((CloseListener) getTargetFragment()).onFinishUserDialog();
            dismiss();
        }
        super.onDismiss(dialog);
    }
    // Implemented by the target fragment to be told when the dialog closes
    public interface CloseListener {
        void onFinishUserDialog();
    }


    /**
     * Sends the acceptance for idTerm and idUser to the server. The outcome is passed from the
     * background step to onPostExecute through the response field.
     */
    private class asyncAuthorizeTerms extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Display progress dialog
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Builds a "#AARRGGBB" string from the colour resource's ARGB int so that parseColor
            // can read it back.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = ActivityMain.userURL;

            try{
                //post json object to address
                HashMap<String,String> params = new HashMap<>();
                // Only terms are accepted here; idPolicy is sent as "0".
                params.put("tag", "termsAndPolicy");
                params.put("idUser", idUser);
                params.put("idTerms", String.valueOf(idTerm));
                params.put("idPolicy", "0");

                Log.d("Params: ", params.toString());

                JSONObject jsonObject = Utils.getJSON(params, url);
                // A positive termsCreated means the server stored the acceptance. Any exception,
                // such as a failed request or a missing key, leaves response at 0.
                response = jsonObject.getInt("termsCreated");

                if (response > 0){
                    Log.d("Authorize terms: ", jsonObject.toString());

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Clearing the stored id stops later openings from sending the request again;
                    // this instance's idTerm field keeps its old value.
                    editor.putInt("idTerm", 0);
                    editor.apply();
                }


            }catch(Exception e){
                e.printStackTrace();
            }


            // The return value is ignored; onPostExecute reads response instead.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            //Close progress dialog
            if (pDialog!= null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // On failure the dialog stays open, so the user can press the button again.
            if (response > 0)
                dismiss();
        }

        /**
         * Written in doInBackground and read in onPostExecute; it starts at 0.
         */
        int response;
        SweetAlertDialog pDialog;
    }
}
