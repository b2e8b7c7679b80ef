/*
 * Loads the user's balance requests from a REST endpoint, shows them in a sticky-header list, and
 * lets the user approve or reject a pending one from a detail dialog. Each network call sets the
 * shared URL field and then starts an AsyncTask that posts a JSON body built from the token and
 * user name read from preferences in onCreate. Tapping a row copies its values into static fields
 * that the approve and revoke calls read later. A successful approve or revoke triggers a fresh
 * fetch. The fetch replaces the static row list and rebuilds the adapter, so list positions always
 * index that same list.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.StickyAdapterSolicitudes;
import torrotro.combustible.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment that owns the request list, the detail dialog and the three background tasks; the tasks
 * share its URL, result, message and pDialog fields.
 */
public class FragmentSolicitudes extends Fragment {
    public static final String TAG = FragmentSolicitudes.class.getCanonicalName();
    /**
     * Each TAG_ constant is both the field name read from a server row and the key under which
     * that value is stored in the row map the adapter and the click handler read.
     */
    public static final String TAG_NEC_REQUEST = "necRequest";
    public static final String TAG_CARD_NUM = "cardNum";
    public static final String TAG_NEC_SEED = "necSeed";
    public static final String TAG_NEC_KAERU = "necKaeru";
    public static final String TAG_NEC_MEASURE = "necMeasure";
    public static final String TAG_REQUEST_DATE = "requestDate";
    public static final String TAG_REQUEST_AMOUNT = "requestAmount";
    public static final String TAG_APPROVED_AMOUNT = "approvedAmount";
    public static final String TAG_APPROVED_USER = "approvedUser";
    public static final String TAG_STATUS_REQUEST = "statusRequest";
    public static final String TAG_STATUS_REQUEST_NAME = "statusRequestName";
    public static final String TAG_NEC_KIMI = "necKimi";
    public static final String TAG_KIMI_NAME = "kimiName";
    public static final String TAG_KAERU_NAME = "kaeruName";
    public static final String TAG_MEASURE_NAME = "measureName";
    public static final String TAG_BALANCE = "balance";
    public static final String TAG_USER_MONIPAK = "userMonipak";

    /**
     * Key of the row array inside the response's "d" object.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_CURRENCY_SYMBOL = "currencySymbol";

    private StickyListHeadersListView stickyList;

    /**
     * Static, so rows survive fragment recreation and are shared by every instance; the click
     * handler reads it by list position, which matches only because the adapter is built from this
     * same list.
     */
    public static ArrayList<HashMap<String, String>> listTransactions = new ArrayList<>();
    private ListView list;

    /**
     * Values of the row last tapped, held between the click and the approve or revoke call that
     * sends necRequest and approvedAmount.
     */
    private static String necRequest,  cardNum, requestDate, requestAmount, statusRequest,balance,userMonipak,approvedAmount;
    private static String xSite, necUser, necSeed, necKaeru, necMeasure, approvedUser, necKimi, token,statusRequestName;
    private static String kimiName, kaeruName, measureName,message;
    private Context context;
    private StickyAdapterSolicitudes stickyAdapter;
    /**
     * Outcome of the last approve or revoke; reset to false before each call, so any parse failure
     * leaves it false.
     */
    private boolean result;
    private ArrayAdapter<String> adapter;
    private Activity activity;
    /**
     * Full endpoint for the next task, made from the site prefix plus one of the paths below;
     * doInBackground reads it after execute, so it must be set before each execute.
     */
    private String URL = "";
    private final String URL_GET_BALANCE = "restAppMobile.aspx/getBalanceRequest";
    private final String URL_APPROVE = "restAppMobile.aspx/approveBalanceRequest";
    private final String URL_REVOKE = "restAppMobile.aspx/revokeBalanceRequest";
    /**
     * One progress dialog reference reused by all three tasks; each onPreExecute replaces it and
     * the matching onPostExecute dismisses it.
     */
    SweetAlertDialog pDialog = null;
    ArrayList<HashMap<String, String>> searchResults = new ArrayList<>();
    private Dialog dialog;
    /**
     * Stays "$" when the device is offline in onCreate, because the GlobalVars lookup is then
     * skipped.
     */
    String currencySymbol = "$";
    private SharedPreferences sharedPref;
    private String userEmail;
    String idCountry;
    /**
     * Reads the site prefix, user, token, email and country from default shared preferences once;
     * every request body and usage log depends on these values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        xSite = sharedPref.getString("site", null);
        necUser = sharedPref.getString("xNecUser", "");
        token = sharedPref.getString("token", "");
        userEmail = sharedPref.getString("xUserCustom", "");
        // Defaults to "0" because onResume and the tasks pass it through Integer.parseInt for
        // usage logs.
        idCountry = sharedPref.getString("idCountry", "0");

        // Offline only shows a notice; requests are still started later in onResume.
        if (!Utils.isOnline(context)){
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else{
            GlobalVars globalVars = (GlobalVars) getActivity().getApplication();
            currencySymbol = globalVars.getCurrencySymbol();
        }
    }

    /**
     * Refetches the list on every resume, so the rows reflect changes made elsewhere since the
     * fragment was last shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        GlobalVars.activityResumed();
        getSolicitudes();

        // Sends usage log event 13 only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            Utils.sendOneLog(13, ActivityMain.version,ActivityMain.codeVersion,Integer.parseInt(idCountry),token,
                    userEmail,"",ActivityMain.idMobile);
        }

    }

    /**
     * Inflates the list, wires the row click to the detail dialog, and shows whatever rows the
     * static list already holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_solicitudes, container,
                false);

        stickyList = view.findViewById(R.id.list);

        // Shows the request detail dialog with approve/reject actions
        stickyList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Every value is copied from the tapped row into the static fields before the
                // dialog is built, because the button handlers and request methods read those
                // fields rather than the row.
                necRequest = listTransactions.get(position).get(TAG_NEC_REQUEST);
                approvedAmount = listTransactions.get(position).get(TAG_APPROVED_AMOUNT);
                userMonipak = listTransactions.get(position).get(TAG_USER_MONIPAK);
                statusRequest = listTransactions.get(position).get(TAG_STATUS_REQUEST);
                kimiName = listTransactions.get(position).get(TAG_KIMI_NAME);
                cardNum = listTransactions.get(position).get(TAG_CARD_NUM);
                requestDate = listTransactions.get(position).get(TAG_REQUEST_DATE);
                balance = listTransactions.get(position).get(TAG_BALANCE);
                requestAmount = listTransactions.get(position).get(TAG_REQUEST_AMOUNT);
                statusRequestName = listTransactions.get(position).get(TAG_STATUS_REQUEST_NAME);
                // The symbol is re-read on each click, so a value loaded after an offline start is
                // picked up here.
                GlobalVars globalVars = (GlobalVars) getActivity().getApplication();
                currencySymbol = globalVars.getCurrencySymbol();

                dialog = new Dialog(context);

                dialog.setContentView(R.layout.dialog_solicitud_response);
                ImageView btnClose = dialog.findViewById(R.id.btn_close);
                TextView tvConductor = dialog.findViewById(R.id.tvConductor);
                TextView tvUnidad = dialog.findViewById(R.id.tvUnidad);
                TextView tvTarjeta = dialog.findViewById(R.id.tvTarjeta);
                TextView tvFecha = dialog.findViewById(R.id.tvFecha);
                TextView tvBalance = dialog.findViewById(R.id.tvBalance);
                TextView tvEstado = dialog.findViewById(R.id.tvEstado);
                TextView tvMeasureName = dialog.findViewById(R.id.tvMeasureName);
                final EditText etAmount = dialog.findViewById(R.id.etAmount);
                Button btnAprobar = dialog.findViewById(R.id.btnAprobar);
                Button btnRechazar = dialog.findViewById(R.id.btnRechazar);
                LinearLayout lytAprobado = dialog.findViewById(R.id.lyt_aprobado);
                TextView tvAprobado = dialog.findViewById(R.id.tvAprobado);


                tvConductor.setText(userMonipak);
                tvUnidad.setText(kimiName);
                tvTarjeta.setText(cardNum);
                tvFecha.setText(requestDate);
                tvBalance.setText(balance);
                tvEstado.setText(statusRequestName);
                tvMeasureName.setText(currencySymbol);
                etAmount.setText(requestAmount);
                // Shows the approved amount followed by the symbol, e.g. "150.00" and "$" give
                // "150.00 $"; for a row with no approved amount the text is just the space and
                // symbol.
                tvAprobado.setText(String.format("%s %s", approvedAmount, currencySymbol));

                // Only status "1" leaves the amount editable and both actions enabled; any other
                // status, including a missing one that would make this line throw, is treated as
                // read-only.
                if (statusRequest.equals("1")){
                    btnAprobar.setEnabled(true);
                    btnRechazar.setEnabled(true);
                    lytAprobado.setVisibility(View.GONE);
                }else{
                    btnAprobar.setEnabled(false);
                    btnRechazar.setEnabled(false);
                    etAmount.setEnabled(false);

                    // set colors
                    btnAprobar.setBackgroundColor(getResources().getColor(R.color.gray_btn_bg_color));
                    btnRechazar.setBackgroundColor(getResources().getColor(R.color.gray_btn_bg_color));
                }
                btnAprobar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sent amount is whatever is in the field now, so the user can approve
                        // a different amount from the one requested.
                        approvedAmount = etAmount.getText().toString();
                        if (!approvedAmount.isEmpty()) {
                            approveBalanceRequest();
                        }else{
                            Toast.makeText(context, "El campo de Monto no puede estar vacío.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                btnRechazar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field must also be non-empty to reject, though the revoke body
                        // carries only the request id, token and user name.
                        approvedAmount = etAmount.getText().toString();
                        if (!approvedAmount.isEmpty()) {
                            revokeBalanceRequest();
                        }else{
                            Toast.makeText(context, "El campo de Monto no puede estar vacío.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // load Data in listview
            updateAdapterTransactions(0);

        return view;
    }


    /**
     * Rebuilds the adapter over the current listTransactions; the guard skips this when the
     * fragment is detached or its view is not yet created, which can happen when a fetch finishes
     * late.
     */
    public void updateAdapterTransactions(final int position) {

        Log.d(TAG, "updateAdapter()");
        if(getActivity() != null && stickyList != null) {

            // The application context is used, so the adapter holds no reference to the activity.
            stickyAdapter = new StickyAdapterSolicitudes(getActivity().getApplicationContext(), listTransactions);

            stickyList.setAdapter(stickyAdapter);

        }

    }

    /**
     * Posts token, user name and a days value to the list endpoint; called from onResume and after
     * each successful approve or revoke.
     */
    private void getSolicitudes() {
        URL = xSite + URL_GET_BALANCE;
        JSONObject objData = new JSONObject();

        try {

            objData.put("token", token);
            objData.put("userName", necUser);
            // The days value is sent as the string "30", not a number.
            objData.put("days", "30");

            new asyncGetSolicitudes().execute(objData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void approveBalanceRequest() {
        // Switches URL to the approve endpoint before the task starts, so the next background post
        // goes there.
        URL = xSite + URL_APPROVE;

        JSONObject objData = new JSONObject();

        try {
            objData.put("necRequest", necRequest);
            objData.put("token", token);
            objData.put("userName", necUser);
            // approvedAmount is the text read from the dialog field, sent as typed.
            objData.put("approvedAmount", approvedAmount);
            Log.d(TAG, String.format("necRequest:%s \nuserName:%s \nAmount:%s", necRequest, necUser, approvedAmount));

            new asyncApproveBalance().execute(objData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void revokeBalanceRequest() {
        // Switches URL to the revoke endpoint before the task starts.
        URL = xSite + URL_REVOKE;

        JSONObject objData = new JSONObject();

        try {

            objData.put("necRequest", necRequest);
            objData.put("token", token);
            objData.put("userName", necUser);

            new asyncRevokeBalance().execute(objData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rejects the selected request, shows the server message, and refreshes the list when the
     * server reports success.
     */
    private class asyncRevokeBalance extends AsyncTask<String, Void, String>{
        String messageLog;

        @Override
        protected void onPreExecute() {

            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Turns the color resource into a "#" hex string for the progress bar; for an opaque
            // color toHexString gives eight digits, e.g. 0xFF3F51B5 becomes "#ff3f51b5", which
            // parseColor reads as #AARRGGBB.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando...");
            pDialog.setCancelable(true);
            pDialog.show();
            super.onPreExecute();
            // Reset before the call so a stale true from an earlier request cannot dismiss the
            // dialog or trigger a reload.
            result = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            String html;
            // Expects a reply shaped as {"d": {"response": boolean, "message": string}}.
            html = Utils.postCall(URL, strings[0]);

            try {
                JSONObject json = new JSONObject(html);
                JSONObject d = json.getJSONObject("d");
                result = d.getBoolean("response");
                message = d.getString("message");
                // A plain "ok" in any letter case is replaced by a readable success text; any
                // other server message is shown unchanged.
                if (message.toLowerCase().equals("ok"))
                    message = "Se rechazó con éxito la solicitud";

            } catch (JSONException e) {
                e.printStackTrace();
                // If parsing fails, result stays false and only the message is set.
                message = "No es posible procesar su solicitud";
            }

            // Pairs the request body with the final message for usage log event 33.
            messageLog = strings[0] + "; message: " +message;

            return html;
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may already have cancelled the progress dialog, since it is cancelable.
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();

            GlobalVars.showSuccessDialogStyle(message, context, null, "");

            // On failure the detail dialog stays open so the user can retry or close it.
            if (FragmentSolicitudes.this.result)
                dialog.dismiss();

            if(FragmentSolicitudes.this.result)
                getSolicitudes();

            // Usage log event 33 records the revoke attempt whether it succeeded or not.
            Utils.sendOneLog(33, ActivityMain.version,ActivityMain.codeVersion,Integer.parseInt(idCountry),
                    token, userEmail,messageLog,ActivityMain.idMobile);
        }
    }

    /**
     * Approves the selected request with the entered amount, shows the server message, and
     * refreshes the list on success.
     */
    private class asyncApproveBalance extends AsyncTask<String, Void, String>{
        String messageLog;

        @Override
        protected void onPreExecute() {

            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando...");
            pDialog.setCancelable(true);
            pDialog.show();
            super.onPreExecute();
            // Reset before the call, as in the revoke task.
            result = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            String html;
            html = Utils.postCall(URL, strings[0]);

            try {
                JSONObject json = new JSONObject(html);
                JSONObject d = json.getJSONObject("d");
                result = d.getBoolean("response");
                message = d.getString("message");
                // A plain "ok" in any letter case is replaced by the approval success text.
                if (message.toLowerCase().equals("ok"))
                    message = "Se aprobó con éxito la solicitud";

            } catch (JSONException e) {
                e.printStackTrace();
                message = "No es posible procesar su solicitud";
            }

            // Pairs the request body with the final message for usage log event 32.
            messageLog = strings[0] + "; message: " +message;

            return html;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();

            // Unlike the revoke task, the detail dialog is closed whatever the outcome.
            dialog.dismiss();

            // Reloads only when the server reported success; the outer result field is used
            // because the parameter shadows it.
            if(FragmentSolicitudes.this.result)
                getSolicitudes();

            GlobalVars.showSuccessDialogStyle(message, context, null, "");

            // Usage log event 32 records the approve attempt.
            Utils.sendOneLog(32, ActivityMain.version,ActivityMain.codeVersion,Integer.parseInt(idCountry),
                    token, userEmail,messageLog,ActivityMain.idMobile);
        }
    }

    /**
     * Fetches the request rows, turns each into a map of display-ready strings, and hands the new
     * list to the adapter.
     */
    private class asyncGetSolicitudes extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the reply cannot be read as JSON or lacks "d", which tells onPostExecute
         * to keep the old rows.
         */
        private ArrayList<HashMap<String, String>> newList;

        @Override
        protected void onPreExecute() {


            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando...");
            pDialog.setCancelable(true);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String html;
            html = Utils.postCall(URL, strings[0]);

            try {
                JSONObject json = new JSONObject(html);
                JSONObject d = json.getJSONObject("d");

                // Built only after "d" is read, so a response without "d" keeps the old rows. A
                // failure later in the loop keeps the rows parsed before it.
                newList = new ArrayList<>();

                JSONArray data = d.getJSONArray(TAG_DATA);
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_NEC_REQUEST, obj.getString(TAG_NEC_REQUEST));
                        map.put(TAG_CARD_NUM, obj.getString(TAG_CARD_NUM));
                        map.put(TAG_NEC_SEED, obj.getString(TAG_NEC_SEED));
                        map.put(TAG_NEC_KAERU, obj.getString(TAG_NEC_KAERU));
                        map.put(TAG_NEC_MEASURE, obj.getString(TAG_NEC_MEASURE));
                        // Reorders the server's "yyyy-MM-dd HH:mm:ss" into day-month-year. The HH
                        // pattern is the 24-hour field in both the parse and the output patterns.
                        map.put(TAG_REQUEST_DATE, Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss","dd-MM-yyyy HH:mm:ss",obj.getString(TAG_REQUEST_DATE)));
                        // Date-only label of day, abbreviated month name and year, stored under
                        // the FILTER key of each row.
                        map.put("FILTER", Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss","dd MMM, yyyy",obj.getString(TAG_REQUEST_DATE)));
                        // Locale.US keeps a dot as the decimal separator on any device; e.g. "150"
                        // becomes "150.00" and "7.5" becomes "7.50".
                        map.put(TAG_REQUEST_AMOUNT, String.format(Locale.US,"%.2f", Double.parseDouble(obj.getString(TAG_REQUEST_AMOUNT))));
                        // A null or blank approved amount becomes an empty string; otherwise it
                        // gets the same two-decimal format, e.g. "80" becomes "80.00".
                        map.put(TAG_APPROVED_AMOUNT, obj.isNull(TAG_APPROVED_AMOUNT) || obj.getString(TAG_APPROVED_AMOUNT).trim().isEmpty() ? "" : String.format(Locale.US,"%.2f", Double.parseDouble(obj.getString(TAG_APPROVED_AMOUNT))));
                        map.put(TAG_APPROVED_USER, obj.getString(TAG_APPROVED_USER));
                        map.put(TAG_STATUS_REQUEST, obj.getString(TAG_STATUS_REQUEST));
                        map.put(TAG_STATUS_REQUEST_NAME, obj.getString(TAG_STATUS_REQUEST_NAME));
                        map.put(TAG_NEC_KIMI, obj.getString(TAG_NEC_KIMI));
                        map.put(TAG_KIMI_NAME, obj.getString(TAG_KIMI_NAME));
                        map.put(TAG_KAERU_NAME, obj.getString(TAG_KAERU_NAME));
                        map.put(TAG_MEASURE_NAME, obj.getString(TAG_MEASURE_NAME));
                        map.put(TAG_BALANCE, obj.getString(TAG_BALANCE));
                        map.put(TAG_USER_MONIPAK, obj.getString(TAG_USER_MONIPAK));

                        newList.add(map);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return html;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();

            // Swaps in the new list only when parsing got past "d"; a failed fetch leaves the
            // current rows on screen.
            if (newList != null)
                listTransactions = newList;

            // Rebuilds the adapter even when no new list arrived, which re-shows the existing
            // rows.
            updateAdapterTransactions(0);
        }
    }
}
