/*
 * Shows one premium promotion as a page of a pager and opens its detail dialog when the image is
 * tapped. onCreateView takes the entry at the "pos" argument from the application's premium list,
 * copies its fields into text views and loads its image with rounded corners. The click listener
 * copies the same entry's fields into a bundle for FragmentPromotionsDetail2. The static
 * newInstance overload builds a FragmentPromotionsDetail with that key set, and the inner
 * AsyncTask sends a request built from static fields and shows the reply as a toast.
 */
package torrotro.combustible.infinite_carousel_promotions;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.fragments.FragmentPromotions;
import torrotro.combustible.fragments.FragmentPromotionsDetail;
import torrotro.combustible.fragments.FragmentPromotionsDetail2;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class MyFragmentPromotions extends Fragment {

    /**
     * Shared by every instance; onCreateView replaces it with the application's list, and the
     * click listener reads it again at click time.
     */
    public static ArrayList<HashMap<String,String>> listPromotionsPremium = new ArrayList<>();

    protected String TAG = MyFragmentPromotions.class.getName();
    protected Context context;

    /**
     * Static request values shared across all pages; asyncMakePayment fills most of them in
     * doInBackground and builds its request map from them.
     */
    public static String idPromotion;
    public static String idUser;
    public static String amount;
    public static String transactionType;
    public static String idMerchant;
    public static String idBeacon;
    public static String promotionName;

    /**
     * These are assigned by onCreateView and hold the views of this page only.
     */
    public ImageView ivPromotionImage;
    public TextView tvPromotionName, tvIdPromotion, tvPrice, tvLat, tvLon, tvIdMerchant, tvMerchant, tvAddress, tvPhoneNumber, tvEmail, tvWebsite;
    public ImageButton btnRedeem, btnQuickPay;

    /**
     * Entry shown on this page; it stays an empty map when the list is empty or "pos" is out of
     * range.
     */
    HashMap<String,String> promotions = new HashMap<>();
    public TextView tvPromotionImage;
    public TextView tvPromotionType;
    public TextView tvFactor;
    public TextView tvFacebookURL;

    /**
     * Puts the page index and scale into the argument bundle; onCreateView reads only "pos" from
     * it to choose the list entry.
     */
    public static Fragment newInstance(FragmentPromotions context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);

        // Creating through the class name with a bundle lets the framework rebuild the page with
        // the same arguments.
        return Fragment.instantiate(GlobalVars.getAppContext(), MyFragmentPromotions.class.getName(), b);
    }



    /**
     * Binds views only when the list has entries and the position is valid; otherwise the inflated
     * layout is returned unfilled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View l = inflater.inflate(R.layout.fragment_promotions_viewpager_item, container, false);
        context = GlobalVars.getAppContext();

        // Fetched again each time the view is created, so a page rebuilt later shows the list's
        // current contents.
        listPromotionsPremium = ((GlobalVars) getActivity().getApplication()).getListPromotionsPremium();

        if (listPromotionsPremium.size() > 0) {
            ivPromotionImage = l.findViewById(R.id.ivRestaurantPhoto);
            tvPromotionImage= l.findViewById(R.id.tvPromotionImage);
            tvIdPromotion= l.findViewById(R.id.tvIdPromotion);
            tvPromotionName = l.findViewById(R.id.tvPromotionName);
            tvIdMerchant = l.findViewById(R.id.tvIdMerchant);

            tvPromotionType=l.findViewById(R.id.tvPromotionType);
            tvFactor = l.findViewById(R.id.tvFactor);
            tvFacebookURL = l.findViewById(R.id.tvFacebookURL);

            tvMerchant = l.findViewById(R.id.tvMerchant);
            tvAddress = l.findViewById(R.id.tvAddress);
            tvPhoneNumber = l.findViewById(R.id.tvPhoneNumber);
            tvEmail = l.findViewById(R.id.tvEmail);
            tvWebsite = l.findViewById(R.id.tvWebsite);
            tvLat = l.findViewById(R.id.tvLat);
            tvLon = l.findViewById(R.id.tvLon);


            final int pos = getArguments().getInt("pos");
            // Guards against a position past the end, for example size 3 and pos 3, which would
            // otherwise throw on get.
            if (pos < listPromotionsPremium.size()) {
                promotions = listPromotionsPremium.get(pos);
                tvPromotionImage.setText(promotions.get("image"));
                tvIdPromotion.setText(promotions.get("idPromotion"));
                tvPromotionName.setText(promotions.get("name"));
                tvIdMerchant.setText(promotions.get("idMerchant"));

                tvPromotionType.setText(promotions.get("promotionType"));
                tvFactor.setText(promotions.get("factor"));
                tvFacebookURL.setText(promotions.get("facebookURL"));

                tvMerchant.setText(promotions.get("merchantName"));
                tvAddress.setText(promotions.get("address"));
                tvLat.setText(promotions.get("lat"));
                tvLon.setText(promotions.get("lon"));
                tvPhoneNumber.setText(promotions.get("phoneNumber"));
                tvEmail.setText(promotions.get("email"));
                tvWebsite.setText(promotions.get("website"));

                // Corners are rounded to 10dp and the shape is not oval; with a border width of 0
                // the black border colour draws nothing.
                Transformation mTransformation = new RoundedTransformationBuilder()
                        .borderColor(Color.BLACK)
                        .borderWidthDp(0)
                        .cornerRadiusDp(10)
                        .oval(false)
                        .build();

                // Load image into imageview
                Picasso.with(context)
                        .load(promotions.get("image"))
                        .placeholder(R.drawable.placeholder_general)
                        .fit()
                        .transform(mTransformation)
                        .into(ivPromotionImage);


                //Mostrar el detalle de la promoción al hacer clic en la imagen
                ivPromotionImage.setOnClickListener(new View.OnClickListener() {

                    // Runs on the main thread; the bundle is filled from the list entry at pos as
                    // it is at click time, not from the text views.
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm = getFragmentManager();
                        FragmentPromotionsDetail2 fragmentPromotionsDetail2 = FragmentPromotionsDetail2.newInstance("Recibo del pago");
                        Bundle args = new Bundle();

                        // Text currently on screen; only the idMerchant value is logged, and the
                        // bundle values come from the list below.
                        String vPromotionImage = tvPromotionImage.getText().toString();
                        String vPromotionName = tvPromotionName.getText().toString();
                        String vPromotionURL = tvPromotionImage.getText().toString();
                        String vIdMerchant = tvIdMerchant.getText().toString();
                        String vMerchantName = tvMerchant.getText().toString();
                        String vAddress = tvAddress.getText().toString();
                        String vPhoneNumber = tvPhoneNumber.getText().toString();
                        String vEmail = tvEmail.getText().toString();
                        String vWebsite = tvWebsite.getText().toString();
                        String vLat = tvLat.getText().toString();
                        String vLon = tvLon.getText().toString();

                        Log.d(TAG, "idMerchant:" + vIdMerchant);

                        // Both "promotionImage" and "promotionURL" take the entry's "image" value.
                        args.putString("promotionImage", listPromotionsPremium.get(pos).get("image"));
                        args.putString("promotionName", listPromotionsPremium.get(pos).get("name"));
                        args.putString("promotionURL", listPromotionsPremium.get(pos).get("image"));
                        args.putString("idMerchant", listPromotionsPremium.get(pos).get("idMerchant"));
                        args.putString("merchantName", listPromotionsPremium.get(pos).get("merchantName"));
                        args.putString("address", listPromotionsPremium.get(pos).get("address"));
                        args.putString("phoneNumber", listPromotionsPremium.get(pos).get("phoneNumber"));
                        args.putString("email", listPromotionsPremium.get(pos).get("email"));
                        args.putString("website", listPromotionsPremium.get(pos).get("website"));
                        args.putString("lat", listPromotionsPremium.get(pos).get("lat"));
                        args.putString("lon", listPromotionsPremium.get(pos).get("lon"));



                        // Arguments must be attached before show so the dialog can read them when
                        // it is created.
                        fragmentPromotionsDetail2.setArguments(args);
                        fragmentPromotionsDetail2.show(fm, "fragment_payment_receipt");

                        Log.d("MyFragmentPromotions", "Click en Redeem" + pos);

                    }
                });

            }
        }

        return l;
    }



    /**
     * Builds a FragmentPromotionsDetail with the same eleven keys the click handler uses; callers
     * must pass values in this exact order, because every parameter is a String and a swap would
     * not be caught.
     */
    public static FragmentPromotionsDetail newInstance(String promotionImage, String promotionName,  String promotionURL,
                                                            String idMerchant, String merchantName, String address,
                                                            String phoneNumber, String email, String website,
                                                            String lat, String lon){
        Log.d("MFP","entrando");
        FragmentPromotionsDetail f = new FragmentPromotionsDetail();

        Bundle args = new Bundle();

        args.putString("promotionImage", promotionImage);
        args.putString("promotionName", promotionName);
        args.putString("promotionURL", promotionURL);
        args.putString("idMerchant", idMerchant);
        args.putString("merchantName", merchantName);
        args.putString("address", address);
        args.putString("phoneNumber", phoneNumber);
        args.putString("email", email);
        args.putString("website", website);
        args.putString("lat", lat);
        args.putString("lon", lon);

        f.setArguments(args);

        return f;
    }

    /**
     * onPreExecute shows a toast on the main thread, doInBackground builds and sends the request,
     * and onPostExecute shows the reply's message. The toasts use the outer fragment's context
     * field, so onCreateView must have run before execute.
     */
    class asyncMakePayment extends AsyncTask<Void, Void, Void> {

        protected String response;
        protected String message;

        /**
         * The ctx argument is not stored; the outer fragment's context is used instead.
         */
        public asyncMakePayment(Context ctx) {

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, "Redimiendo Promocion...", Toast.LENGTH_SHORT).show();
        }

        // Call after onPreExecute method
        @Override
        protected Void doInBackground(Void... arg0) {
            // Get user and use token
            List<User> listUser = GlobalVars.appDatabase.userDao().getAll();
            // Takes the first stored user; an empty user table makes get(0) throw.
            idUser = listUser.get(0).getIdUser();
            Log.d(TAG, "xToken: " + idUser);
            // Reads values from the activity's application, so the fragment must still be attached
            // while this background step runs.
            idBeacon = ((GlobalVars) getActivity().getApplication()).getIdBeacon();
            idMerchant = ((GlobalVars) getActivity().getApplication()).getIdMerchant();
            transactionType = ((GlobalVars) getActivity().getApplication()).getTransactionType();
            // Amount is fixed at "0", and transactionType is set to "4" regardless of the value
            // read from the application just above.
            amount = "0";
            transactionType = "4";

            Log.d(TAG, "idPromotion:" + idPromotion + " xToken:" + idUser + " amount:" + amount + " idBeacon:" + idBeacon + "transactionType:"+ transactionType + "idMerchant:" + idMerchant);
            // idPromotion is whatever value the static field holds at this moment.
            HashMap<String,String> hin = new HashMap<>();
            hin.put("tag","makePayment");
            hin.put("idUser",idUser);
            hin.put("amount",amount);
            hin.put("idBeacon",idBeacon);
            hin.put("transactionType",transactionType);
            hin.put("idMerchant",idMerchant);
            hin.put("idPromotion",idPromotion);
            hin.put("xKimi","0");
            JSONObject json = Utils.getJSON(hin,ActivityMain.methodsURL);
            // The result is serialized and parsed again; optString returns an empty string for a
            // missing key, so response stays null only when parsing fails.
            String jsonCad=  json.toString();
            Log.d(TAG, "JSON:" + jsonCad);
            try {
                JSONObject data = new JSONObject(jsonCad);
                response = data.optString("response");
                message = data.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null response means parsing failed, and no toast is shown.
            if (response != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

        }
    }



}
