/*
 * Shows a bottom-sheet filter where the user picks a card, an authorizer and a product, then hands
 * the card, token, product and kaeru IDs to the target fragment through ActionFilter. setupDialog
 * reads the stored user, token, site and cards, wires the pickers and starts asyncGetKanji. That
 * task fetches the Nectar ID and URL, then starts asyncGetAutorizador and, for Nectar users,
 * asyncGetProduct. Picking a card also reruns asyncGetProduct. The tasks share the fragment's
 * fields: results written in doInBackground are read in onPostExecute on the UI thread, and the
 * selection fields are read when the filter is applied.
 */
package torrotro.combustible.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.reginald.editspinner.EditSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityLogin;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.Card;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Dismisses itself when swiped fully down or when the filter icon is tapped.
 */
public class NavBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private Context context;
    private final String TAG = FragmentUnits.class.getName();
    private SharedPreferences sharedPrefs;
    /**
     * An empty string means no card is chosen, and asyncGetProduct then sends no cardnumber
     * parameter.
     */
    private String cardSelectedList = "";
    private String deptAutorizador = "0";
    private String kaeruID = "0";
    private String productID = "0";
    private String idUser, email;

    private String nectarURL, message;
    private String nectarID;
    private boolean isNectarUser;
    private String xToken, xCardNumber, xSite;
    private final String TAG_DEPART_NECAUTORIZADOR = "processor";
    private final String TAG_DEPART_NECAUTORIZER = "necAuthorizer";
    private final String TAG_KAERU_ID = "kaeruID";
    private final String TAG_PRODUCT_ID = "productID";
    private final String TAG_KAERU_TYPE = "type";
    private final String TAG_DEPART_AUTHNAME = "name";
    private final String TAG_GET_KANJI = "getNectarInfo";
    private final String TAG_NECTAR_ID = "nectarID";
    private final String TAG_NECTAR_URL = "nectarUrl";
    private final String TAG_DEPART_MESSAGE = "message";

    private JSONArray autorizador, product;
    private JSONObject jsonGetKanji;
    private List<String> namesAutorizador, namesProduct, namesCard;
    /**
     * Card numbers in the order they are shown in etFilterCard, so a click position indexes
     * straight into this list.
     */
    ArrayList<String> stringCards = new ArrayList<>();
    private Fragment parentFragment;
    private LinearLayout lytFilterCard;
    private EditSpinner etFilterCard, etAutorizador, etProducto;
    private ImageView btnFilter;
    private Button btnApplyFilter;
    private SweetAlertDialog pDialog = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom theme before the dialog is created; setStyle has no effect once the
        // dialog exists.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // All views and listeners are built here rather than in onCreateView, because the content
        // is set directly on the dialog.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_dialog_map, null);
        dialog.setContentView(contentView);


        context = contentView.getContext();

        List<User> listUsers = GlobalVars.appDatabase.userDao().getAll();
        // Requires at least one stored user; the first row supplies the idUser and email sent with
        // the Nectar info request.
        User user = listUsers.get(0);
        idUser = user.getIdUser();
        email = user.getEmail();
        // Each of these values is read from the application object only while it is still null.
        if (xSite == null) {
            xSite = ((GlobalVars) GlobalVars.getAppContext()).getxSite() + "/";
        }
        if (ActivityLogin.xNecUser == null) {
            ActivityLogin.xNecUser = ((GlobalVars) GlobalVars.getAppContext()).getxNecUser();
        }
        if (xToken == null) {
            xToken = ((GlobalVars) GlobalVars.getAppContext()).getxToken();
        }

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        isNectarUser = sharedPrefs.getBoolean("isNectarUser", false);


        // The token and site later sent with requests are the ones stored in preferences. The "/"
        // suffix lets asyncGetProduct append the endpoint path with no separator.
        xToken = sharedPrefs.getString("token", null);
        xSite = sharedPrefs.getString("site", null) + "/";

        btnFilter = (ImageView) contentView.findViewById(R.id.btnFilter);
        etFilterCard = (EditSpinner) contentView.findViewById(R.id.etFilterCard);
        etAutorizador = (EditSpinner) contentView.findViewById(R.id.etAutorizador);
        etProducto = (EditSpinner) contentView.findViewById(R.id.etProduct);
        btnApplyFilter = (Button) contentView.findViewById(R.id.btnApplyFilter);

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Requires the caller to have set a target fragment that implements ActionFilter; the cast
        // is made on every tap.
        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActionFilter) getTargetFragment()).onActionFilter(cardSelectedList, xToken, productID, kaeruID);
            }
        });

        lytFilterCard = (LinearLayout) contentView.findViewById(R.id.lytFilterCard);


        List<Card> listCards = GlobalVars.appDatabase.cardDao().getAll();

        stringCards = new ArrayList<String>();

        // Keeps only cards whose pinChanged text is exactly "false", and skips numbers for which
        // Utils.existCardArray reports a match in stringCards.
        for (Card card : listCards) {

            if (card.getPinChanged().equals("false") && !Utils.existCardArray(stringCards, card.getNumber())) {
                stringCards.add(card.getNumber());
            }
        }

        // Nectar users get no card picker; their products are fetched after asyncGetKanji
        // finishes, with no cardnumber parameter.
        if (isNectarUser) {
            //Ocultar lista cards
            lytFilterCard.setVisibility(View.GONE);
        } else {

            int sizeList = stringCards.size();

            if (sizeList > 0) {
                namesCard = stringCards;
                ArrayAdapter<String> arrayAdapter =
                        new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, namesCard);

                etFilterCard.setAdapter(arrayAdapter);

                // With exactly one card it is prefilled and selected, so the check near the end of
                // this method can fetch its products at once.
                if (sizeList == 1) {
                    etFilterCard.setText(namesCard.get(0));
                    cardSelectedList = namesCard.get(0);
                }
            }
        }


        etAutorizador.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (i == 0) {
                        deptAutorizador = "0";
                    } else {
                        JSONObject jsonAuth = autorizador.getJSONObject(i - 1);
                        deptAutorizador = jsonAuth.getString(TAG_DEPART_NECAUTORIZER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        etFilterCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is built on stringCards in the same order, so position i is the i-th
                // stored card. Each new card reloads the products for that card.
                cardSelectedList = stringCards.get(i);
                new asyncGetProduct().execute();

            }
        });


        etProducto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (i == 0) {
                        productID = "0";
                        kaeruID = "0";
                    } else {
                        JSONObject jsonObjProduct = product.getJSONObject(i - 1);
                        kaeruID = jsonObjProduct.getString(TAG_KAERU_ID);
                        productID = jsonObjProduct.getString(TAG_PRODUCT_ID);
                        Log.d(TAG, String.format("ProductID:%s", productID));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // The content view's parent is the sheet container inside the CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // Starts the request chain; authorizers and, for Nectar users, products load only after it
        // succeeds.
        new asyncGetKanji().execute();

        int sizeList = stringCards.size();
        // Covers the single-card case prefilled above, where no click will ever trigger the
        // product request.
        if ((sizeList == 1) && (cardSelectedList != "")) {
            new asyncGetProduct().execute();
        }

    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // A sheet dragged to the hidden state is no longer visible, so the dialog is dismissed
            // to match.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    /**
     * Receives the current selection: card number, token, product ID and kaeru ID, where "0" or an
     * empty card means no filter.
     */
    public interface ActionFilter {
        void onActionFilter(String list, String xToken, String product, String kaeruID);
    }

    /**
     * Fetches the Nectar ID and URL for the stored user, showing a progress dialog while the
     * request runs.
     */
    public class asyncGetKanji extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Converts the color resource to a "#"-prefixed hex string; an opaque color gives
            // eight digits in #AARRGGBB form, which parseColor accepts.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String url = ActivityMain.userURL;

            HashMap<String, String> hash = new HashMap<String, String>();
            hash.put("tag", TAG_GET_KANJI);
            hash.put("necToken", xToken);
            hash.put("idUser", idUser);
            hash.put("email", email);


            // The request is sent only when the token, user ID and email are all present;
            // otherwise nectarID and nectarURL keep their earlier values.
            if (xToken != null && idUser != null && email != null) {
                jsonGetKanji = Utils.getJSON(hash, url);
                JSONArray jsonArrayMovements = new JSONArray();

                try {
                    // The response holds an array under "getNectarInfo". Only its first element is
                    // kept, and it replaces jsonGetKanji.
                    jsonArrayMovements = jsonGetKanji.getJSONArray(TAG_GET_KANJI);
                    jsonGetKanji = jsonArrayMovements.getJSONObject(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, jsonGetKanji.toString());

                try {
                    // nectarID and nectarURL are the inputs to both later requests. If either key
                    // is missing, the exception is logged and the field keeps its prior value.
                    nectarID = jsonGetKanji.getString(TAG_NECTAR_ID);
                    nectarURL = jsonGetKanji.getString(TAG_NECTAR_URL);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Chains the next requests only when every value they need has been obtained.
            if (xToken != null && idUser != null && email != null && nectarID != null && nectarURL != null) {
                new asyncGetAutorizador().execute();

                if (isNectarUser) {
                    new asyncGetProduct().execute();
                }

            }
        }
    }

    /**
     * Loads the authorizers for the Nectar ID from the Nectar service and fills etAutorizador.
     */
    public class asyncGetAutorizador extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // nectarURL is joined with a "/" here, unlike xSite, which already ends with one.
            String url = String.format("%s/NectarMonipakService.asmx/getServiceAuthorizer", nectarURL);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("pNecKanji", nectarID);

            if (nectarID != null && nectarURL != null) {
                String XML = Utils.getStringFuckYouNectar(hashMap, url);

                if (XML != null) {

                    // Strip the XML wrapper around the JSON payload
                    XML = XML.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
                    XML = XML.replace("<string xmlns=\"http://tempuri.org/\">", "");
                    XML = XML.replace("</string>", "");

                    JSONObject jsonReport = null;
                    try {
                        // After the wrapper is stripped, the text must be a JSON object with a
                        // "message" string and a "processor" array, each element holding a name
                        // and a necAuthorizer.
                        jsonReport = new JSONObject(XML);
                        message = jsonReport.getString(TAG_DEPART_MESSAGE);
                        autorizador = jsonReport.getJSONArray(TAG_DEPART_NECAUTORIZADOR);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            namesAutorizador = new ArrayList<>();
            if (autorizador != null) {
                if (autorizador.length() > 0) {
                    try {

                        namesAutorizador.add("TODOS");
                        for (int i = 0; i < autorizador.length(); i++) {
                            JSONObject jsonObject = autorizador.getJSONObject(i);
                            namesAutorizador.add((jsonObject.getString(TAG_DEPART_AUTHNAME)));
                        }

                        ArrayAdapter<String> arrayAdapter =
                                new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, namesAutorizador);
                        etAutorizador.setAdapter(arrayAdapter);
                        // A size of 2 means exactly one real authorizer, which is shown and locked
                        // so the user cannot edit it.
                        if ((namesAutorizador != null) && (namesAutorizador.size() == 2)) {
                            etAutorizador.setText(namesAutorizador.get(1));
                            etAutorizador.setEnabled(false);
                            etAutorizador.setEditable(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, autorizador.toString());
                }

            }
        }


    }

    /**
     * Reloads the product list for the current card, token and Nectar ID, and resets any product
     * choice.
     */
    private class asyncGetProduct extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... registrationId) {
            // Reset before the request, so any failure leaves an empty array and onPostExecute
            // clears the spinner's list.
            product = new JSONArray();
            JSONObject jsonResponse = null;

            try {

                JSONArray jParameters = new JSONArray();
                // The necKanji entry is appended after the optional cardnumber and token entries.
                // The body is {"parameters":[...]}, made of key/value pairs.
                JSONObject kanjiObject = new JSONObject()
                        .put("key", "necKanji")
                        .put("value", nectarID);

                if (cardSelectedList != null && !cardSelectedList.isEmpty()) {
                    jParameters.put(new JSONObject()
                            .put("key", "cardnumber")
                            .put("value", cardSelectedList));
                }

                if (xToken != null && !xToken.isEmpty()) {
                    jParameters.put(new JSONObject()
                            .put("key", "token")
                            .put("value", xToken));
                }

                jParameters.put(kanjiObject);

                JSONObject parameters = new JSONObject();

                parameters.put("parameters", jParameters);

                jsonResponse = Utils.getJSONNectar(parameters, String.format("%srestAppMobile.aspx/GetJsonKaeruServices", xSite));
                // The service wraps its answer in "d". Products are taken only when "response" is
                // true; otherwise product stays the empty array set above.
                jsonResponse = jsonResponse.getJSONObject("d");
                if (jsonResponse.getBoolean("response")) {
                    product = jsonResponse.getJSONArray("data");
                    Log.d(TAG, String.format("Productos:%s", jsonResponse.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            namesProduct = new ArrayList<String>();
            // The list is about to change, so the previous selection is cleared to keep the IDs
            // from pointing at an item no longer shown.
            productID = "0";
            kaeruID = "0";
            etProducto.setText("");
            // When the array is empty the list is cleared.
            if (product.length() > 0) {
                try {
                    namesProduct.add("TODOS");
                    for (int i = 0; i < product.length(); i++) {
                        JSONObject jsonObject = product.getJSONObject(i);
                        // Labels show the kind of entry: "* " marks a product, "** " marks a list,
                        // and any other type shows the bare name.
                        if (jsonObject.getString(TAG_KAERU_TYPE).equals("product")) {
                            namesProduct.add(String.format("* %s", jsonObject.getString(TAG_DEPART_AUTHNAME)));
                        } else if (jsonObject.getString(TAG_KAERU_TYPE).equals("list")) {
                            namesProduct.add(String.format("** %s", jsonObject.getString(TAG_DEPART_AUTHNAME)));
                        } else {
                            namesProduct.add((jsonObject.getString(TAG_DEPART_AUTHNAME)));
                        }
                    }

                    ArrayAdapter<String> arrayAdapter =
                            new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, namesProduct);

                    etProducto.setAdapter(arrayAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, product.toString());
            } else {
                // Sets an adapter on the empty list so options from the previous card no longer
                // appear.
                etProducto.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, namesProduct));
            }
        }
    }

}
