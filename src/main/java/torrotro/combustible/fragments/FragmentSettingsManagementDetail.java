/*
 * Shows one unit's fuel-card and tracking details in a full-screen dialog, and lets the user
 * change the card PIN or request a new card. onCreate reads stored session values and the argument
 * bundle into fields. onCreateView fills the read-only fields and enables the toolbar menu items
 * from cardStatus. Each menu action opens its own Dialog, stored in the shared dialogRequestCard
 * field, and builds a JSON body that an AsyncTask posts off the main thread. The task then shows
 * the result and, on success, closes whichever dialog that field last held.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.reginald.editspinner.EditSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.BinCatalog;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * The unit values are fixed once in onCreate from the arguments. Only cardStatus, cardStatusName,
 * cardNumber and the two selections change later, after the user acts in a dialog.
 */
public class FragmentSettingsManagementDetail extends DialogFragment {
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * necKanji, necKabus and necKimi come straight from the arguments and go unchanged into both
     * request bodies.
     */
    private int necSector, necKanji, necKabus, necKimi;
    private int card, gps, kusaiUnit, kusaiPayment;
    private String name, cardNumber;
    private String xSite, xUser, xToken, countryISO, userEmail, idCountry;
    private Context context;
    private Activity activity;
    private EditText etCardNumber, etKusaiUnit, etName, etCardStatus, etPayment, etPin;
    private CheckBox swFuel, swTracking;
    private String cardStatusName, pinInserted;
    private int cardStatus;
    private Bundle bundle;
    private MenuItem miChangePin, miRequest;
    private Toolbar toolbar;
    private Menu menu;
    private Dialog dialogRequestCard;
    private EditSpinner spinnerEmisorDialog;
    private EditSpinner esSector;
    private EditSpinner esPayment;
    /**
     * A value of 0 means no sector was chosen. The request button refuses to send while it is 0,
     * and each new request dialog resets it to 0.
     */
    private int sectorSelected = 0;
    /**
     * Holds the server payment code (1, 2 or 3), not the list position. It keeps its last value
     * between dialogs unless kusaiPayment pre-selects one.
     */
    private int paymentSelected = 0;
    /**
     * Works as a cache of the sectors. It is filled once by asyncGetSector, and later request
     * dialogs reuse it and nameSector instead of calling the API again.
     */
    private ArrayList<HashMap<String, Object>> listSectors = new ArrayList<>();
    ArrayList<String> nameSector = new ArrayList<>();
    ArrayAdapter<BinCatalog> adapterBin;
    ArrayList<String> namePayment = new ArrayList<>();
    private final String TAG_DATA_NECSECTOR = "necSector";
    private final String TAG_DATA_NAME = "name";

    private static final String TAG_POST_NECKANJI = "necKanji";
    private static final String TAG_POST_NECKABUS = "necKabus";
    private static final String TAG_POST_NECKIMI = "necKimi";
    private static final String TAG_POST_CARDNUM = "cardNumber";
    private static final String TAG_POST_PIN = "pin";
    private static final String TAG_POST_OLDCARD = "oldCardNumber";
    private static final String TAG_POST_MOTIVE = "motive";
    private static final String TAG_POST_COMMENT = "comment";
    private static final String TAG_POST_NECSECTOR = "necSector";
    private static final String TAG_POST_SOURCE = "source";
    private static final String TAG_POST_PAYMENT = "kusaiPayment";
    private static final String TAG_POST_TOKEN = "token";
    private static final String TAG_POST_USERNAME = "username";

    private String TAG = FragmentSettingsManagementDetail.class.getName();
    SweetAlertDialog pDialog = null;

    /**
     * The argument is not used. Callers must still call setArguments with the unit bundle, because
     * onCreate reads getArguments() without a null check.
     */
    public static FragmentSettingsManagementDetail newInstance(int num) {
        return new FragmentSettingsManagementDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();

        // The session values are read here once. Later changes to the preferences are not seen
        // until the fragment is created again.
        xSite = sharedPref.getString("site", null) + "/";
        xUser = sharedPref.getString("xNecUser", null);
        xToken = sharedPref.getString("token", "");
        countryISO = sharedPref.getString("countryISO", "demo");
        userEmail = sharedPref.getString("xUserCustom", "");
        idCountry = sharedPref.getString("idCountry", "0");

        bundle = getArguments();
        necKanji = bundle.getInt("necKanji");
        necKabus = bundle.getInt("necKabus");
        necKimi = bundle.getInt("necKimi");
        card = bundle.getInt("card", 0);
        gps = bundle.getInt("tracking", 0);
        kusaiUnit = bundle.getInt("kusaiUnit", 0);
        kusaiPayment = bundle.getInt("kusaiPayment", 0);
        name = bundle.getString("name", "");
        cardNumber = bundle.getString("cardNumber", "");
        cardStatusName = bundle.getString("cardStatusName", "");
        // With no card number, the status is forced to -1 whatever the bundle says. Of the two
        // menu items, only "request" is then enabled.
        if(cardNumber.isEmpty()){
            cardStatus = -1;
        }else{
            cardStatus = bundle.getInt("cardStatus", -1);
        }

        // When offline, this returns before setHasOptionsMenu. The toolbar menu is still inflated
        // directly in onCreateView, so both actions stay reachable.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getResources().getString(R.string.validate_connection), context, null, "");
            return;
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_management_detail, container, false);

        // Keeps the keyboard hidden when the dialog opens and resizes the window when it shows, so
        // the lower fields stay visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //region TOOLBAR
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbar_subtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText(R.string.title_fsmd_detailunit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();
            }
        });
        // The menu comes from the fragment's own Toolbar, not from the activity's options menu, so
        // its items are set up here rather than in onCreateOptionsMenu.
        toolbar.inflateMenu(R.menu.unit_detail_menu);
        menu = toolbar.getMenu();
        //endregion

        swFuel = view.findViewById(R.id.sw_card);
        swTracking = view.findViewById(R.id.sw_gps);
        etKusaiUnit = view.findViewById(R.id.etKusaiUnit);
        etName = view.findViewById(R.id.etName);
        etPayment = view.findViewById(R.id.etPayment);
        etCardNumber = view.findViewById(R.id.etCardNumber);
        etCardStatus = view.findViewById(R.id.etCardStatus);

        // Any positive card or tracking value shows as checked. For example, card = 2 checks
        // swFuel.
        swFuel.setChecked(card > 0);
        swTracking.setChecked(gps > 0);
        // Only kusaiUnit 1 shows the vehicle label. Every other value, including the default 0,
        // shows the person label.
        etKusaiUnit.setText((kusaiUnit == 1) ? R.string.management_unit_vehicle : R.string.management_unit_person);
        etCardNumber.setText(cardNumber);
        etName.setText(name);
        etCardNumber.setText(cardNumber);
        etCardStatus.setText(cardStatusName);

        String paymentName;
        // Maps the stored payment code to a label: 1 is card, 2 is RFID and 3 is virtual. Anything
        // else, such as the default 0, shows the no-text string.
        switch (kusaiPayment) {
            case 1:
                paymentName = getResources().getString(R.string.management_payment_card);
                break;
            case 2:
                paymentName = getResources().getString(R.string.management_payment_rfid);
                break;
            case 3:
                paymentName = getResources().getString(R.string.management_payment_virtual);
                break;
            default:
                paymentName = getResources().getString(R.string.management_no_text);
        }
        etPayment = view.findViewById(R.id.etPayment);
        etPayment.setText(paymentName);

        miChangePin = menu.findItem(R.id.action_pinchange);
        miRequest = menu.findItem(R.id.action_request);
        // The PIN can be changed only for statuses 1 and 2. For example, status 20 (set after a
        // successful request) leaves this disabled.
        miChangePin.setEnabled(cardStatus == 1 || cardStatus == 2);
        miChangePin.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showChangePin();
                return true;
            }
        });
        // Requesting a card is allowed for statuses 1, 2, 3 and 40, and for -1, the no-card case
        // set in onCreate.
        miRequest.setEnabled(cardStatus == 1 || cardStatus == 2 || cardStatus == 3 || cardStatus == 40
                || cardStatus == -1);
        miRequest.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                requestNectarCard();
                return true;
            }
        });
        return view;
    }

    public void showDialog(String message) {
        switch (message) {
            case "changePin":
                break;
            default:
                break;
        }
    }

    //FUNCION PARA ONRESUME
    @Override
    public void onResume() {
        // The global resume state is updated before super.onResume. The usage event is logged only
        // while the fragment is marked user-visible.
        GlobalVars.activityResumed();
        super.onResume();
        if (this.getUserVisibleHint()) {
            Utils.sendOneLog(36, ActivityMain.version, ActivityMain.codeVersion,
                    Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        }
    }

    /**
     * Reports RESULT_OK with the activity's intent back to the fragment that opened this dialog,
     * if one was set, so it can react to changes made here.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getTargetFragment() != null && (getActivity() != null)) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    getActivity().getIntent());
        }
    }

    /**
     * Back navigation only closes the dialog. The caller is told through onDismiss.
     */
    private void goToCards() {
        dismiss();
    }

    //asyncClass ChangePin
    void ChangePin(){
        // Builds the change-PIN body from the unit ids, the current card number, the PIN typed in
        // the dialog, a fixed comment and the session token and username. It then starts
        // asyncChangePin, which shows progress and the result. A JSONException only prints a stack
        // trace and sends nothing.
        JSONObject jsonVehicle = new JSONObject();
        try {
            jsonVehicle.put(TAG_POST_NECKANJI,necKanji);
            jsonVehicle.put(TAG_POST_NECKABUS,necKabus);
            jsonVehicle.put(TAG_POST_NECKIMI,necKimi);
            jsonVehicle.put(TAG_POST_CARDNUM,cardNumber);
            jsonVehicle.put(TAG_POST_PIN,pinInserted);
            jsonVehicle.put(TAG_POST_COMMENT, "Cambio de pin desde app");
            jsonVehicle.put(TAG_POST_TOKEN,xToken);
            jsonVehicle.put(TAG_POST_USERNAME,xUser);

            new asyncChangePin(jsonVehicle).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //METODO QUE ENVIA A LLAMAR AL DIALOGO DE changeNecrar CARD
    private void showChangePin() {
        // Replaces any earlier dialog in dialogRequestCard. The async tasks dismiss whatever this
        // field holds when they succeed, so it must point to the dialog that started the call.
        dialogRequestCard = new Dialog(context);
        dialogRequestCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRequestCard.setContentView(R.layout.dialog_change_pin);
        dialogRequestCard.setCancelable(false);
        etPin = dialogRequestCard.findViewById(R.id.etPin);
        ImageView btnClose = dialogRequestCard.findViewById(R.id.btnClose);
        Button btnOk = dialogRequestCard.findViewById(R.id.btnAddCard);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRequestCard.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is read on each press and sent as typed, with no length or digit check
                // here.
                pinInserted = etPin.getText().toString();
                ChangePin();
            }
        });

        // Logs event code 37 when the PIN dialog opens. idCountry must parse as an int, and its
        // default is "0".
        Utils.sendOneLog(37, ActivityMain.version, ActivityMain.codeVersion,
                Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        dialogRequestCard.show();
    }

    //METODO QUE ENVIA A LLAMAR AL DIALOGO DE SOLICITUD DE TARJETA
    private void requestNectarCard() {
        // Both dialogs share this field. Opening this dialog replaces the PIN dialog reference.
        dialogRequestCard = new Dialog(context);
        dialogRequestCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRequestCard.setContentView(R.layout.dialog_request_card);
        dialogRequestCard.setCancelable(false);
        spinnerEmisorDialog = (EditSpinner) dialogRequestCard.findViewById(R.id.spinnerEmisorDialog);
        // Fills the issuer dropdown from the locally stored BinCatalog rows. The selection is not
        // read when the request is sent.
        List<BinCatalog> binList = GlobalVars.persistence().query(BinCatalog.class).list();
        adapterBin = new ArrayAdapter<BinCatalog>(getContext(),
                android.R.layout.simple_dropdown_item_1line, binList);
        spinnerEmisorDialog.setAdapter(adapterBin);
        esSector = (EditSpinner) dialogRequestCard.findViewById(R.id.etSector);
        esPayment = (EditSpinner) dialogRequestCard.findViewById(R.id.esPayment);
        ImageView btnClose = dialogRequestCard.findViewById(R.id.btnClose);
        Button btnOk = dialogRequestCard.findViewById(R.id.btnAddCard);

        esSector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the sector id from listSectors at the clicked position. This only works
                // while nameSector and listSectors stay in the same order, as asyncGetSector
                // builds them.
                sectorSelected = (Integer) listSectors.get(position).get(TAG_DATA_NECSECTOR);
            }
        });
        esPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list order is not the code order. Position 0 "CALCO NFC" sends 2, position 1
                // "TARJETA CHIP" sends 1, and position 2 "SCAN QR" sends 3.
                switch (position) {
                    case 0: //RFID
                        paymentSelected = 2;
                        break;
                    case 1: //CARD
                        paymentSelected = 1;
                        break;
                    case 2: //VIRTUAL
                        paymentSelected = 3;
                        break;
                    default:
                        paymentSelected = 0;
                        break;
                }
            }
        });

        sectorSelected = 0;
        // The first dialog opened with an empty cache loads the sectors in the background.
        // asyncGetSector then sets the adapter on the esSector it finds at that time.
        if (listSectors.size() == 0) {
            new asyncGetSector().execute();
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_dropdown_item, nameSector);
            esSector.setAdapter(adapter);
        }

        namePayment = new ArrayList<>();
        namePayment.add("CALCO NFC");
        namePayment.add("TARJETA CHIP");
        namePayment.add("SCAN QR");

        ArrayAdapter<String> adapter_payment = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, namePayment);
        esPayment.setAdapter(adapter_payment);

        // Pre-selects the unit's current payment type using the reverse of the position mapping.
        // For example, kusaiPayment 2 selects position 0 and sets paymentSelected to 2. Other
        // values leave the field blank and keep the earlier paymentSelected.
        if (kusaiPayment == 1) {
            paymentSelected = 1;
            esPayment.setText(namePayment.get(1));
        }
        if (kusaiPayment == 2) {
            paymentSelected = 2;
            esPayment.setText(namePayment.get(0));
        }
        if (kusaiPayment == 3) {
            paymentSelected = 3;
            esPayment.setText(namePayment.get(2));
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRequestCard.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A sector is required, but a payment type is not. The body may then carry a
                // paymentSelected of 0.
                if (sectorSelected == 0) {
                    Toast.makeText(context, R.string.management_valid_message11, Toast.LENGTH_LONG).show();
                } else {
                    sendRequest();
                }
            }
        });
        // Logs event code 38 when the request dialog opens.
        Utils.sendOneLog(38, ActivityMain.version, ActivityMain.codeVersion,
                Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        dialogRequestCard.show();
    }

    //metodo de llamado a api nectar de request card
    void sendRequest(){
        // Builds the card-request body. The current card number is sent as the old card, which is
        // an empty string when the unit has none. Source is fixed at 1, and the selected sector id
        // and payment code are sent with the session token and username.
        JSONObject jsonVehicle = new JSONObject();

        try {
            jsonVehicle.put(TAG_POST_NECKANJI,necKanji);
            jsonVehicle.put(TAG_POST_NECKABUS,necKabus);
            jsonVehicle.put(TAG_POST_NECKIMI,necKimi);
            jsonVehicle.put(TAG_POST_OLDCARD,cardNumber);
            jsonVehicle.put(TAG_POST_NECSECTOR,sectorSelected);
            jsonVehicle.put(TAG_POST_SOURCE,1);
            jsonVehicle.put(TAG_POST_PAYMENT,paymentSelected);
            jsonVehicle.put(TAG_POST_TOKEN,xToken);
            jsonVehicle.put(TAG_POST_USERNAME,xUser);

            new asyncSendRequest(jsonVehicle).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //METODO DE ASYNC CLASS DE SEND REQUEST
    private class asyncSendRequest extends AsyncTask<Void, Void, Void> {
        /**
         * Set in the background and read in onPostExecute. Any reply that cannot be parsed becomes
         * 500, so it falls into the generic error branch.
         */
        private int responseCode;
        private JSONObject jsonObject = new JSONObject();
        private String message;

        public asyncSendRequest(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Turns the resource colour into an ARGB hex string so Color.parseColor can read it
            // back for the progress bar.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on the worker thread. The reply must carry responseCode and message, and on
            // success the message holds the new card number.
            JSONObject data = Utils.postApiNectar("https://api.fuelcards.example/api/v1/Card/Request", countryISO, jsonObject);
            try {
                responseCode = data.getInt("responseCode");
                message = data.getString("message");
            } catch (JSONException ex) {
                Log.e(TAG, ex.getMessage());
                responseCode = 500;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // 200 closes the request dialog and updates the local card state. 400 shows the
            // server's message as it stands. Any other code shows the generic error string.
            if (responseCode == 200) {
                dialogRequestCard.dismiss();
                GlobalVars.showSuccessDialog(context.getString(R.string.management_success_response),
                        context, null, "");
                // Status 20 and its name are kept only in memory. Only the card-number field on
                // screen is refreshed from the reply.
                cardStatus = 20;
                cardStatusName = "IMPRESION";
                cardNumber = message;
                etCardNumber.setText(cardNumber);
            } else if (responseCode == 400) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.management_error_response, Toast.LENGTH_LONG).show();
            }
            // The same set is checked again but without -1. After success the status is 20, so the
            // item turns off. After a failure it keeps its value, except for a unit that still has
            // status -1.
            miRequest.setEnabled(cardStatus == 1 || cardStatus == 2 || cardStatus == 3 || cardStatus == 40);
            super.onPostExecute(result);
        }
    }

    //METODO DE ASYNCTASK DE SECTORES
    private class asyncGetSector extends AsyncTask<String, Void, String> {
        /**
         * Marks that the download or parsing threw, so onPostExecute can show the connection
         * warning.
         */
        boolean tryCatch = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The token and username go in the query string. The reply is expected to be an
                // array of objects, each with necSector and name.
                JSONArray jArray = Utils.getArrayApiNectar("https://api.fuelcards.example/api/v1/DeliverySector" + "?token=" + xToken + "&username=" + xUser, countryISO);
                // New lists are made before the loop. A failure partway through therefore leaves
                // only the sectors parsed so far, and an early failure leaves them empty.
                listSectors = new ArrayList<>();
                nameSector = new ArrayList<>();
                Log.d(TAG, jArray.toString());

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject e = jArray.getJSONObject(i);
                    necSector = e.getInt(TAG_DATA_NECSECTOR);
                    name = e.getString(TAG_DATA_NAME);

                    HashMap<String, Object> sector = new HashMap<>();
                    sector.put(TAG_DATA_NECSECTOR, necSector);
                    sector.put(TAG_DATA_NAME, name);
                    listSectors.add(sector);
                    nameSector.add(name);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                tryCatch = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result removes the adapter. The sector list then stays empty, and the next
            // request dialog tries the download again.
            if (listSectors.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_dropdown_item, nameSector);
                esSector.setAdapter(adapter);
            } else {
                esSector.setAdapter(null);
            }

            if (tryCatch) {
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.validate_connection), context, null, "");
            }
            super.onPostExecute(result);
        }
    }

    //METODO DE ASYNC CLASS DE CHANGE PIN
    private class asyncChangePin extends AsyncTask<Void, Void, Void> {
        /**
         * 200, 400 and other codes are treated as in asyncSendRequest. A reply that cannot be
         * parsed becomes 500.
         */
        private int responseCode;
        private JSONObject jsonObject = new JSONObject();
        private String message;

        public asyncChangePin(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The PIN body goes to the change-PIN endpoint through the same helper, with the same
            // country code as the card request.
            JSONObject data = Utils.postApiNectar("https://api.fuelcards.example/api/v1/Card/ChangePin", countryISO, jsonObject);
            try {
                responseCode = data.getInt("responseCode");
                message = data.getString("message");
            } catch (JSONException ex) {
                Log.e(TAG, ex.getMessage());
                responseCode = 500;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // On success only the dialog is closed, and no local card state changes. Errors other
            // than 400 show a styled dialog here instead of a toast.
            if (responseCode == 200) {
                dialogRequestCard.dismiss();
                GlobalVars.showSuccessDialog(context.getString(R.string.management_success_response),
                        context, null, "");
            } else if (responseCode == 400) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.management_error_response), context, null, "");
            }
            super.onPostExecute(result);
        }
    }
}
