/*
 * Shows one sub-account as a title-less dialog: either a read-only detail filled from the argument
 * bundle, or, when isAdd is set, a form for alias and e-mail. onCreate must run before
 * onCreateView, because it sets context, sharedPref, bundle and isAdd. From the detail, the
 * restrictions button passes the sub-account's keys through the default preferences and intent
 * extras. The services button first loads rows into the application object in a background task,
 * then opens the service screen. The form sends the new sub-account in another background task,
 * and a 200 answer sets saved, which onDismiss turns into the result for the target fragment.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.models.Card;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * A sub-account of a card: its data, and from it its restrictions (ActivitySubAccountRestrictionDetail)
 * and its services (ActivitySubAccountService). With "isAdd" 1 in the arguments it is the form for
 * a new sub-account of the card open in FragmentCardDetailTabHost. The target fragment hears
 * RESULT_OK once a sub-account was saved, RESULT_CANCELED otherwise.
 */
public class FragmentSubAccountsDetail extends DialogFragment {

    /**
     * A relative path; asyncAddSubAccount puts the "site" preference in front of it.
     */
    private static final String URL_ADD_SUBACCOUNT = "restAppMobile.aspx/addSubaccount";
    /**
     * Format template whose three %s are filled in order with the token, the sabisu value and the
     * username in showServices.
     */
    private static final String URL_SABISU = "https://api.example/api/v1/Sabisu?token=%s&sabisu=%s&username=%s";

    private Context context;
    private SharedPreferences sharedPref;
    private Bundle bundle;
    private boolean isAdd;
    /**
     * Set only when the add request answers 200; onDismiss reads it to choose RESULT_OK or
     * RESULT_CANCELED.
     */
    private boolean saved;

    /** num is not used; the caller sets the arguments. */
    public static FragmentSubAccountsDetail newInstance(int num) {
        return new FragmentSubAccountsDetail();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window gets its content, which is why it is called
        // here, before the dialog is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held so the dialogs and intents opened after the background tasks have a context.
        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing arguments become an empty bundle, so the lookups below return their defaults, or
        // null where none is given, instead of failing.
        bundle = getArguments() == null ? new Bundle() : getArguments();
        // Only the value 1 selects the add form; a missing key or any other value shows the
        // detail.
        isAdd = bundle.getInt("isAdd", 0) == 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subaccounts_detail, container, false);
        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(v -> dismiss());
        LinearLayout lytDetail = view.findViewById(R.id.lyt_detail);
        LinearLayout lytAdd = view.findViewById(R.id.lyt_add);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // Add mode hides the detail layout and returns early, so none of the detail widgets below
        // are filled.
        if (isAdd) {
            tvTitle.setText(R.string.add_subaccount);
            lytDetail.setVisibility(View.GONE);
            EditText etAlias = view.findViewById(R.id.etAlias);
            EditText etEmail = view.findViewById(R.id.etEmail);
            ((Button) view.findViewById(R.id.btnSave)).setOnClickListener(v -> {
                String alias = etAlias.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty; the
                // e-mail format is not checked.
                if (alias.isEmpty() || email.isEmpty())
                    GlobalVars.showErrorDialog(getString(R.string.msg_register_fields), context);
                else
                    addSubAccount(alias, email);
            });
            return view;
        }
        lytAdd.setVisibility(View.GONE);
        tvTitle.setText(bundle.getString("alias", ""));
        ((TextView) view.findViewById(R.id.tvUser)).setText(bundle.getString("subuser", ""));
        ((TextView) view.findViewById(R.id.tvEmail)).setText(bundle.getString("email", ""));
        // The number is masked down to its last four characters: "1234567812345678" shows as "****
        // **** **** 5678", while a missing number or one of four characters or fewer shows "--".
        String number = bundle.getString("number", "");
        ((TextView) view.findViewById(R.id.tvNumber)).setText(number == null || number.length() <= 4 ? "--" : "**** **** **** " + number.substring(number.length() - 4));
        String currency = ((GlobalVars) requireActivity().getApplication()).getCurrencySymbol();
        String balance;
        // A necMeasure of "30" shows a money balance with the currency symbol. Otherwise the
        // "measureUnit" preference picks the unit: for example, with 1 and a fuelGlsF of "12.5"
        // the text is "12.5 Gls", and with any other value it is litres.
        if ("30".equals(bundle.getString("necMeasure")))
            balance = String.format("%s %s", currency, bundle.getString("amountF", ""));
        else if (sharedPref.getInt("measureUnit", 0) == 1)
            balance = String.format("%s Gls", bundle.getString("fuelGlsF", ""));
        else
            balance = String.format("%s Lts", bundle.getString("fuelLtsF", ""));
        ((TextView) view.findViewById(R.id.tvBalance)).setText(balance);
        ((TextView) view.findViewById(R.id.tvLimit)).setText(bundle.getString("limitTypeName", ""));
        ((TextView) view.findViewById(R.id.tvExpired)).setText(bundle.getString("expiredDate", ""));
        ((Button) view.findViewById(R.id.btnRestrictions)).setOnClickListener(v -> showRestrictions());
        ((Button) view.findViewById(R.id.btnServices)).setOnClickListener(v -> showServices());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismiss, the close button included. It is skipped when no target fragment
        // was set or the fragment is no longer attached.
        if (getTargetFragment() != null && getActivity() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /**
     * The restriction screen reads the sub-account's keys from the preferences and the reference
     * (the sub-account's necKimi) and title from the extras; the restriction set is the card's.
     */
    private void showRestrictions() {
        // Stays "0" when no stored card number equals the open card's name; if several cards
        // match, the last one wins.
        String restriction = "0";
        for (Card card : GlobalVars.appDatabase.cardDao().getAll()) {
            if (card.getNumber() != null && card.getNumber().equals(FragmentCardDetailTabHost.cardName))
                restriction = String.valueOf(card.getRestrictions());
        }
        // These keys are in the in-memory preferences before startActivity runs, so the
        // restriction screen can read them at once.
        sharedPref.edit()
                .putString("nectarID", bundle.getString("nectarID", ""))
                .putString("necKanji", bundle.getString("necKanji"))
                .putString("necKabus", bundle.getString("necKabus"))
                .putString("NEC_RESTRICTION", restriction)
                .apply();
        Intent intent = new Intent(context, ActivitySubAccountRestrictionDetail.class);
        // necKimi is read without a default, so the extra is null when the bundle lacks it.
        intent.putExtra("xRef", bundle.getString("necKimi"));
        intent.putExtra("TITLE", bundle.getString("alias", ""));
        startActivity(intent);
    }

    /**
     * Loads the services of the sub-account's service set (REST Sabisu) into GlobalVars, one row
     * per product under its category, and opens the service screen.
     */
    private void showServices() {
        // Missing values become the defaults: sabisu "0", token "" and username "".
        String url = String.format(URL_SABISU, sharedPref.getString("token", ""), bundle.getString("sabisu", "0"), sharedPref.getString("xNecUser", ""));
        // The second parameter is the stored country ISO, with "demo" when none is stored; both go
        // to Utils.getArrayApiNectar.
        new asyncGetSabisu().execute(url, sharedPref.getString("countryISO", "demo"));
    }

    /** Asks the site for a new sub-account of the open card; closes on success. */
    private void addSubAccount(String alias, String email) {
        new asyncAddSubAccount().execute(alias, email);
    }

    /** Takes the address and the country; the rows go to GlobalVars, then the service screen opens. */
    private class asyncGetSabisu extends AsyncTask<String, Void, String> {
        // Filled in doInBackground, read in onPostExecute.
        private final ArrayList<HashMap<String, String>> services = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Each category adds one row per product and repeats its own fields in every row:
                // two categories with 3 and 2 products give 5 rows.
                JSONArray categories = Utils.getArrayApiNectar(strings[0], strings[1]);
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    JSONArray products = category.getJSONArray("sabisuProducts");
                    for (int j = 0; j < products.length(); j++) {
                        HashMap<String, String> row = new HashMap<>();
                        row.put("necHata", String.valueOf(category.getInt("necHata")));
                        row.put("hataName", category.getString("nameHata"));
                        row.put("name", products.getJSONObject(j).getString("name"));
                        services.add(row);
                    }
                }
            } catch (JSONException e) {
                // On a parse error, the rows built so far remain, and the service screen still
                // opens with that partial or empty list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment has been detached, nothing is stored and no screen opens.
            if (getActivity() == null)
                return;
            GlobalVars globalVars = (GlobalVars) getActivity().getApplication();
            // The sub-account's alias is passed as the name shown for the service list.
            globalVars.setNameKaeruService(bundle.getString("alias", ""));
            globalVars.setListKaeruService(services);
            startActivity(new Intent(context, ActivitySubAccountService.class));
        }
    }

    /** Takes the alias and the e-mail of the new sub-account. */
    private class asyncAddSubAccount extends AsyncTask<String, Void, Void> {

        /**
         * These initializers run when the task is created on the main thread, so the card bundle,
         * address and default message are taken at the moment of the click.
         */
        private final Bundle card = FragmentCardDetailTabHost.bundle;
        private final String url = sharedPref.getString("site", "") + URL_ADD_SUBACCOUNT;
        // Written in doInBackground, read in onPostExecute.
        private int responseCode;
        /**
         * Stays as the generic error text when the call or the parse fails before a message is
         * read.
         */
        private String message = getString(R.string.anErrorOcurred);

        @Override
        protected Void doInBackground(String... strings) {
            try {
                JSONObject postData = new JSONObject();
                // The card number, PIN and card bundle come from FragmentCardDetailTabHost's
                // static fields; a null bundle sends empty necSeed and necKaeru.
                postData.put("pCardNumber", FragmentCardDetailTabHost.cardName);
                postData.put("pPin", FragmentCardDetailTabHost.cardPin);
                postData.put("pNecSeed", card == null ? "" : card.getString("necSeed", ""));
                postData.put("pNecKaeru", card == null ? "" : card.getString("necKaeru", ""));
                postData.put("pAlias", strings[0]);
                postData.put("pEmail", strings[1]);
                // The answer must be an object with "d" holding responseCode and message. If
                // parsing fails, responseCode keeps 0 and the error branch runs.
                JSONObject d = new JSONObject(Utils.postCall(url, postData.toString())).getJSONObject("d");
                responseCode = d.getInt("responseCode");
                message = d.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (getActivity() == null)
                return;
            // Only 200 counts as success; any other code, or 0 after a failure, shows the message
            // as an error.
            if (responseCode == 200) {
                saved = true;
                GlobalVars.showSuccessDialog(message, context, null, "");
                // dismiss fires onDismiss, which now reports RESULT_OK because saved is true.
                dismiss();
            } else {
                // The dialog stays open with the entered values, so the request can be sent again.
                GlobalVars.showErrorDialog(message, context);
            }
        }
    }
}
