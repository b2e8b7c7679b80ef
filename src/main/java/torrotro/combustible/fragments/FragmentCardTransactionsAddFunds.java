/*
 * Dialog for adding funds to a card. onCreate fills the static idUser from the first row of the
 * local user table and sets idGiftCard to "0". onCreateView then inflates the layout, paints the
 * card background and logo from the arguments, and wires the add-funds button and the amount
 * field. Pressing the button with a non-empty amount can start asyncMakeCharge, which sends a
 * makeCharge request through Utils.getJSON and shows the returned message and transaction id. A
 * TextWatcher on the amount keeps at most two digits after the decimal point using the static
 * count, and the other static fields are likewise shared with any other instance.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentCardTransactionsAddFunds extends DialogFragment {

    public static final String TAG = torrotro.combustible.fragments.FragmentCardTransactionsAddFunds.class.getName();

    protected Activity activity;
    protected SweetAlertDialog pDialog = null;

    /**
     * Static request fields set in onCreate and in the click handler, then read by asyncMakeCharge
     * on its background thread.
     */
    public static String idUser;
    public static String idGiftCard;
    public static String message;
    public static String idTransaction;
    public static String amount;

    public TextView tvEANbarcode;
    public TextView tvMsgResponse;
    public Button btnAddFunds;

    protected Context context;
    protected Bundle bundle;
    /**
     * Read from the default SharedPreferences in onCreateView. The click handler starts a charge
     * only when both are null.
     */
    public static String necCardNumber;
    public static String necCardPin;
    public static String necMeasure;
    /**
     * Digits typed after the decimal point: -1 while the text has no '.'. It is static, so its value
     * carries over into the next dialog instance.
     */
    public static int count = -1;
    private SharedPreferences sharedPref;
    private TextView tvBalanceDialog;
    private EditText etsubacc_alias;
    private int fuelType;

    public EditText etAmount;
    public ImageView logo;
    public RoundedImageView bgImage;

    /**
     * Only the title is put here. onCreateView also reads bgColor, necMeasure, logo and bgImage
     * from this same Bundle, so callers add those before showing the dialog.
     */
    public static FragmentCardTransactionsAddFunds newInstance(String title) {
        FragmentCardTransactionsAddFunds f = new FragmentCardTransactionsAddFunds();

        Bundle args = new Bundle();
        args.putString("title", title);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Utilizado para ocultar el titulo del dialogo DialogFragment y que se muestre únicamente el layout..
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_cardtransactions_addfunds, container, false);

        tvEANbarcode = (TextView) view.findViewById(R.id.tvEANbarcode);
        tvMsgResponse = (TextView) view.findViewById(R.id.tvMsgResponse);

        btnAddFunds = (Button) view.findViewById(R.id.btnAddFunds);

        bgImage = (RoundedImageView) view.findViewById(R.id.bgImage);
        logo = (ImageView) view.findViewById(R.id.logo);

        // getActivity() is null once the fragment is detached. In that case these fields keep
        // their earlier static or default values.
        if (getActivity() != null) {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            necCardNumber = sharedPref.getString("necCardNumber", null);
            necCardPin = sharedPref.getString("necCardPin", null);
            fuelType = sharedPref.getInt("measureUnit", 0);
        }

        // bundle and context were set in onCreate, which runs before onCreateView.
        int color = bundle.getInt("bgColor", 0);
        necMeasure = bundle.getString("necMeasure", "");
        Picasso.with(context).load(bundle.getString("logo")).placeholder(R.drawable.placeholder_general).fit().centerCrop().into(logo);

        // A bgColor of 0, which is also the value when the key is absent, selects the bgImage URL
        // instead.
        if (bundle.getInt("bgColor", 0) != 0) {
            bgImage.mutateBackground(true);
            // Adding 0xFF000000 sets full alpha on an RGB value with no alpha bits. For example,
            // 0x336699 becomes 0xFF336699, an opaque colour.
            bgImage.setBackgroundColor((color + 0xFF000000));
        } else {
            Picasso.with(context).load(bundle.getString("bgImage")).placeholder(R.drawable.placeholder_general).fit().centerCrop().into(bgImage);
        }

        btnAddFunds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "xToken: " + idUser + " xKimi: " + idGiftCard);

                // Both ids are set in onCreate, before any click can happen.
                if (idUser != null && idGiftCard != null) {
                    amount = etAmount.getText().toString();
                    if (!amount.isEmpty()) {
                        // The charge starts only when no card number and pin are stored. In every
                        // other case, as with an empty amount, a toast asking for an amount is
                        // shown.
                        if (necCardNumber == null && necCardPin == null) {
                            new asyncMakeCharge(context).execute();
                        } else {
                            Utils.showToast(context, "Debe ingresar un monto a recargar!");
                        }
                    } else
                        Utils.showToast(context, "Debe ingresar un monto a recargar!");
                }
            }
        });

        // Assigned after the click listener is registered. This works because the listener reads
        // etAmount only when clicked, after this method has returned.
        etAmount = (EditText) view.findViewById(R.id.etAmount);

        // Limits the amount to two decimal places after the point
        etAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {

                    final String userInput = etAmount.getText().toString();

                    // A new key listener replaces the previous one on every change. On a delete
                    // key-down it lowers count and lifts the length cap to 100 characters, so the
                    // user can type again after deleting.
                    etAmount.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                count--;

                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter.LengthFilter(100);
                                etAmount.setFilters(filterArray);
                            }

                            return false;
                        }
                    });

                    // With no '.' in the text, count goes back to -1, which turns the decimal cap
                    // off for whole numbers.
                    if (s.toString().indexOf('.') < 0) {
                        count = -1;
                    }

                    // Typing the point restarts counting. Trace: "12." sets count to 0 and then 1,
                    // and "12.5" raises it to 2. On "12.53" count is 2, so the field is capped at
                    // its current 5 characters and count becomes 3, blocking a third decimal.
                    if (s.charAt(s.length() - 1) == '.') {
                        count = 0;
                    }

                    if (count >= 0) {

                        if (count == 2) {
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(s.length());
                            etAmount.setFilters(filterArray);
                        }

                        count++;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        idGiftCard = "0";

        Log.d(TAG, "xKimi: " + idGiftCard);

        // Takes the first stored user; an empty table makes get(0) throw.
        idUser = GlobalVars.appDatabase.userDao().getAll().get(0).getIdUser();

        Log.d(TAG, "xToken: " + idUser);

        bundle = getArguments();
    }

    class asyncMakeCharge extends AsyncTask<Void, Void, Void> {

        public asyncMakeCharge(Context applicationContext) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is cancelable, so the user can close it while the request is
            // still running.
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // getColor returns ARGB, so the hex string has eight digits, for example ff336699,
            // which parseColor accepts after the '#'.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Efectuando recarga...");
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> params = new HashMap<>();
            // Fields sent by Utils.getJSON to ActivityMain.methodsURL; the tag value selects
            // makeCharge.
            params.put("tag", "makeCharge");
            params.put("idUser", idUser);
            params.put("idGiftCard", idGiftCard);
            params.put("amount", amount);

            JSONObject json = Utils.getJSON(params, ActivityMain.methodsURL);

            // Both fields are static and cleared before the request. A missing "message" also
            // skips idTransaction.
            message = null;
            idTransaction = null;
            try {
                message = json.getString("message");
                idTransaction = json.getString("idTransaction");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The user may already have cancelled the progress dialog, so it is dismissed only
            // while still showing.
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();

            tvMsgResponse.setVisibility(View.VISIBLE);
            // When the response had no message, string concatenation shows the text null after the
            // label.
            tvMsgResponse.setText("Respuesta: " + message);

            // The barcode text is filled only when a transaction id came back. Otherwise the text
            // is cleared and its visibility is left as it was.
            if (idTransaction != null) {
                tvEANbarcode.setVisibility(View.VISIBLE);
                tvEANbarcode.setText(idTransaction);
            } else
                tvEANbarcode.setText("");
        }
    }

}
