/*
 * A dialog that edits one card, reading the card's data from the fragment arguments into static
 * fields and showing its name, number, balance and a show-in-app switch. The enable button, the
 * cancel button and the switch each set a static field and then start an AsyncTask. Each task
 * shows a progress dialog and posts a tag-keyed parameter map through Utils.getJSON. It stores the
 * reply's "message" and "response" in static fields, and on response "1" shows a success toast and
 * dismisses. The cancel task also deletes the card from the local database by its number. On
 * dismiss, the target fragment receives onActivityResult with RESULT_OK and then
 * onFinishUserDialog.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentSettingsEditCard extends DialogFragment {

    public static final String TAG = FragmentSettingsEditCard.class.getName();

    /**
     * These values are sent as the "tag" parameter, which names the server operation each task
     * requests.
     */
    public static final String TAG_UPDATE_GIFTCARD = "disableGiftCard";
    public static final String TAG_DESASSOCIATE_CARD = "cancelDriverCard2";

    public static final String TAG_HIDE_GIFTCARD = "hideGiftCard";

    /**
     * Returns an instance without arguments. The caller must call setArguments with the keys read
     * in onCreate before the fragment is created, because onCreate dereferences the bundle.
     */
    public static FragmentSettingsEditCard newInstance(int num) {
        return new FragmentSettingsEditCard();
    }

    /**
     * Static, so these values belong to whichever instance last ran onCreate. The background tasks
     * read the card fields from here and write response and message back.
     */
    public static Bundle bundle;
    protected Activity activity;
    protected Context context;
    private DialogFragment dialogFragment;
    protected SweetAlertDialog pDialog = null;


    public static String
            response,
            message,
            idUser,
            idGiftCard,
            idCardVirtual,
            status,
            cardName,
            cardNumber,
            balance,
            showInApp;

    public static boolean isNectarUser;
    ArrayList<String> stringCards = new ArrayList<>();


    //UI elements
    public ImageView logo;


    public TextView
            tvCardName,
            tvCardNumber,
            tvBalance,
            tvNote;

    public Button btnEnableGiftCard;
    public Button btnDisableGiftCard;
    public Switch switchShowCard;


    public RoundedImageView bgImage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // requestFeature has to run before the dialog's content is set, which is why it is done
        // here on the freshly built dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //hide to default title for Dialog
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        idUser = bundle.getString("idUser");
        idGiftCard = bundle.getString("idGiftCard");
        // Only idCardVirtual and showInApp fall back to "0" when absent. The other strings stay
        // null if their keys are missing.
        idCardVirtual = bundle.getString("idCardVirtual", "0");
        status = bundle.getString("status");
        cardName = bundle.getString("vehicleName");
        balance = bundle.getString("balance");
        cardNumber = bundle.getString("vehicleTag");
        showInApp = bundle.getString("showInApp", "0");
        isNectarUser = bundle.getBoolean("isNectarUser", false);
    }

    public interface CloseListener{
        void onFinishUserDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The result callbacks are skipped when there is no target fragment or the fragment is
        // detached.
        if (getTargetFragment() == null) {
            return;
        }
        if (getActivity() ==null) {
            return;
        }
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        // The target fragment must implement CloseListener, or this cast throws
        // ClassCastException.
        CloseListener activity = (CloseListener) getTargetFragment();
        activity.onFinishUserDialog();

        dismiss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_edit_card, container, false);
        //UI elements mapping
        tvCardName = (TextView) view.findViewById(R.id.tvVehicleName);
        tvCardNumber = (TextView) view.findViewById(R.id.tvVehicleTag);
        tvBalance = (TextView) view.findViewById(R.id.tvBalance);

        btnEnableGiftCard = (Button) view.findViewById(R.id.btnUpdate);
        btnDisableGiftCard = (Button) view.findViewById(R.id.btnDisableGiftCard);
        switchShowCard = (Switch) view.findViewById(R.id.switchShowMap);

        tvNote = (TextView) view.findViewById(R.id.tvNote);

        // This runs before the switch listener is attached at the end of the method, so setting
        // the initial state sends no request. Any value other than "0" leaves the layout's own
        // checked state.
        if (showInApp.equals("0")) {
            switchShowCard.setChecked(false);
        }

        //fill UI data from the arguments
        tvCardName.setText(cardName);

        tvCardNumber.setText(cardNumber);
        tvBalance.setText(String.format("Saldo: %s", balance));

        // Nectar users never see the cancel button or the note. For everyone else, each status
        // branch shows both, and status must be non-null or equals throws.
        if (isNectarUser) {
            btnDisableGiftCard.setVisibility(View.GONE);
            tvNote.setVisibility(View.GONE);
        } else {
            if (status.equals("1")) {
                btnDisableGiftCard.setVisibility(View.VISIBLE);
                tvNote.setVisibility(View.VISIBLE);
            } else if (status.equals("2")) {
                btnDisableGiftCard.setVisibility(View.VISIBLE);
                tvNote.setVisibility(View.VISIBLE);
            } else {
                btnDisableGiftCard.setVisibility(View.VISIBLE);
                tvNote.setVisibility(View.VISIBLE);
            }
        }
        btnEnableGiftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //realizar la petición y si es exitoso dismis fragment
                String enabled = "1";
                // The static status is set before the task starts because doInBackground reads it
                // when building the "status" parameter.
                status = enabled;
                new asyncUpdateGiftCard(context).execute();
            }
        });
        btnDisableGiftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //realizar la petición y si es exitoso dismis fragment
                String cancelled = "3";
                // The cancel request itself sends only cardNumber and idUser, so this status value
                // is not part of its payload.
                status = cancelled;
                new asyncCancelDriverCard(context).execute();
            }
        });

        // Every toggle sets showInApp to "1" when checked and "0" when unchecked, then sends the
        // hide/show request with that value.
        switchShowCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    showInApp = "1";
                    new asyncHideGiftCard(context).execute();
                } else {
                    showInApp = "0";
                    new asyncHideGiftCard(context).execute();
                }
            }
        });
        return view;
    }

    class asyncHideGiftCard extends AsyncTask<Void, Void, Void> {
        /**
         * The context argument is not kept; the task uses the fragment's context field, set in
         * onCreate.
         */
        public asyncHideGiftCard(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // This turns the colour int into a hex string and back. For example, 0xFF3F51B5
            // becomes "ff3f51b5", and "#ff3f51b5" parses to the same ARGB value.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Actualizando...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            HashMap<String, String> params = new HashMap<>();//fill the params
            // The request carries the gift card and virtual card ids plus the new showInApp flag.
            params.put("tag", TAG_HIDE_GIFTCARD);
            params.put("idGiftCard", idGiftCard);
            params.put("idCardVirtual", idCardVirtual);
            params.put("showInApp", showInApp);




            Log.d(TAG, params.toString());

            // Runs on the background thread. getString throws JSONException for a missing key,
            // which is caught and printed.
            JSONObject jsonObject = Utils.getJSON(params, ActivityMain.methodsURL);

            try {
                message = jsonObject.getString("message");
                response = jsonObject.getString("response");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the dialog, toast and dismiss calls are safe
            // to make here.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Comparing against the literal means a null response counts as failure and shows the
            // server message.
            if ("1".equals(response)) {
                Toast.makeText(context, "Se ha actualizado con éxito!", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    class asyncUpdateGiftCard extends AsyncTask<Void, Void, Void> {
        public asyncUpdateGiftCard(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Actualizando...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            HashMap<String, String> params = new HashMap<>();//fill the params
            // Sends the status the enable button set, which is "1".
            params.put("tag", TAG_UPDATE_GIFTCARD);
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("status", status);


            Log.d(TAG, params.toString());

            JSONObject jsonObject = Utils.getJSON(params, ActivityMain.methodsURL);

            try {
                message = jsonObject.getString("message");
                response = jsonObject.getString("response");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            if ("1".equals(response)) {
                Toast.makeText(context, "Se ha actualizado con éxito!", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    class asyncCancelDriverCard extends AsyncTask<Void, Void, Void> {
        public asyncCancelDriverCard(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Actualizando...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            HashMap<String, String> params = new HashMap<>();//fill the params
            params.put("tag", TAG_DESASSOCIATE_CARD);
            params.put("cardNumber", cardNumber);
            params.put("idUser", idUser);

            Log.d(TAG, params.toString());

            // Card cancellation goes to the wsDriverCard endpoint rather than methodsURL.
            JSONObject jsonObject = Utils.getJSON(params, ActivityMain.wsDriverCard);
            // Clearing response first means a reply without the key cannot reuse a "1" from an
            // earlier request.
            response = null;

            try {
                message = jsonObject.getString("message");
                response = jsonObject.getString("response");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            if ("1".equals(response)) {
                // After the server confirms, the card list is reset and the local row whose number
                // matches cardNumber is removed before the success toast.
                stringCards = new ArrayList<>();
                GlobalVars.appDatabase.cardDriverDao().deleteByNumber(cardNumber);
                Toast.makeText(context, "Se ha actualizado con éxito!", Toast.LENGTH_LONG).show();

                dismiss();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }




}
