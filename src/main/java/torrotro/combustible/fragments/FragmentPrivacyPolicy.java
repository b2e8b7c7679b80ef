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
 * The privacy policy, twin of FragmentTermAndCondition: shown until the user accepts it, then
 * accepted at the server (termsAndPolicy with the policy's id) and forgotten here (idPolicy 0), so
 * the card screen does not ask again.
 */
public class FragmentPrivacyPolicy extends DialogFragment {

    Context context;
    SharedPreferences sharedPreferences;
    String textHtml;
    int idPolicy;
    String idUser;
    Button btnClose;
    boolean canContinue;
    private static Toolbar toolbar;

    public FragmentPrivacyPolicy() {
        // Required empty public constructor
    }

    /**
     * The one caller passes false: the policy is always shown to be accepted.
     */
    public static FragmentPrivacyPolicy newInstance(boolean closable) {
        return new FragmentPrivacyPolicy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);

        context = getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        textHtml = sharedPreferences.getString("policies", "");
        idPolicy = sharedPreferences.getInt("idPolicy", 0);
        // Requires at least one stored user; an empty table makes get(0) throw.
        idUser = GlobalVars.appDatabase.userDao().getAll().get(0).getIdUser();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null){
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
        View view = inflater.inflate(R.layout.fragment_term_and_condition, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.privacy_policy);

        CheckBox chkTerm = (CheckBox) view.findViewById(R.id.chkTerm);
        btnClose = (Button) view.findViewById(R.id.btnClose);

        // The user must tick the checkbox before the button works.
        canContinue = false;
        btnClose.setText(R.string.settingsContinue);
        btnClose.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray_bgsolid));
        chkTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                canContinue = isChecked;

                btnClose.setBackground(getResources().getDrawable(isChecked ? R.drawable.button_rounded_blue_bgsolid : R.drawable.button_rounded_gray_bgsolid));
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive idPolicy means the stored policy still needs accepting on the
                // server; zero means nothing is pending, so the button just closes. While
                // canContinue is false the click does nothing.
                if (canContinue && idPolicy > 0){
                    new asyncAuthorizePolicy().execute();
                }else if(canContinue && idPolicy == 0){
                    dismiss();
                }
            }
        });

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // The HTML goes in as base64 so characters such as '#' or '%' are not taken as URL syntax
        // by loadData. Android's default charset is UTF-8, matching the declared mimetype.
        String base = Base64.encodeToString(textHtml.getBytes(), Base64.NO_PADDING);
        String mimetype = "text/html; charset=UTF-8";
        webView.loadData(base, mimetype, "base64");

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Notify parent and dismiss
        if (getTargetFragment() != null && getActivity() != null) {
            // Every dismissal reports RESULT_OK, and the target must implement CloseListener or
            // the cast throws.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            ((CloseListenerPolcies) getTargetFragment()).onFinishUserPolicies();
            dismiss();
        }
    }
    // Implemented by the target fragment to be told when the dialog closes
    public interface CloseListenerPolcies {
        void onFinishUserPolicies();
    }


    private class asyncAuthorizePolicy extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Display progress dialog
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // The colour int becomes an #AARRGGBB string, e.g. 0xFF2196F3 gives "#ff2196f3".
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
                params.put("tag", "termsAndPolicy");
                params.put("idUser", idUser);
                params.put("idTerms", "0");
                params.put("idPolicy", String.valueOf(idPolicy));

                Log.d("Params: ", params.toString());

                JSONObject jsonObject = Utils.getJSON(params, url);
                // A missing key or failed request throws here and is caught below, leaving
                // response at 0, so the dialog stays open and the user can press the button again.
                response = jsonObject.getInt("termsCreated");

                if (response > 0){
                    Log.d("Authorize policy: ", jsonObject.toString());

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Once the server confirms, idPolicy is reset to 0 so a later showing of this
                    // policy closes without posting it again.
                    editor.putInt("idPolicy", 0);
                    editor.apply();
                }


            }catch(Exception e){
                e.printStackTrace();
            }


            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            //Close progress dialog
            if (pDialog!= null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // The dialog closes only when the server reported the acceptance.
            if (response > 0)
                dismiss();
        }

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        int response;
        SweetAlertDialog pDialog;
    }
}
