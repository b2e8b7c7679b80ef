/*
 * onCreate reads the promotion and merchant fields from the arguments, and the country, token and
 * user e-mail from shared preferences; onCreateView then fills the full-screen layout. Each
 * contact text view starts an intent through open, so on a device without a matching app the tap
 * does nothing. Every onResume reports the view through sendOneLog, with the promotion name and
 * the stored user data.
 */
package torrotro.combustible.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Detail of a premium promotion, shown full screen when its carousel image is tapped: image, name
 * and the merchant's address, phone, e-mail and website, from the eleven arguments that
 * MyFragmentPromotions hands it. Tapping the phone dials it, the e-mail writes to it, the website
 * opens it and the address opens the map at lat/lon.
 */
public class FragmentPromotionsDetail2 extends DialogFragment {
    private String TAG = FragmentPromotionsDetail2.class.getName();

    private Context context;
    /**
     * All come from the arguments, with "" for any missing key.
     */
    private String promotionURL, promotionName, merchantName, address, phoneNumber, email, website, lat, lon;
    /**
     * From shared preferences; idCountry defaults to "0" so the parse in onResume succeeds when
     * none is stored.
     */
    private String idCountry, xToken, userEmail;

    /**
     * Sets only "title", which onCreate does not read; the detail keys read in onCreate have to be
     * put into the arguments by the caller.
     */
    public static FragmentPromotionsDetail2 newInstance(String title) {
        FragmentPromotionsDetail2 fragment = new FragmentPromotionsDetail2();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a full device-default light theme make the dialog fill the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light);
        context = getActivity();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        idCountry = sharedPref.getString("idCountry", "0");
        xToken = sharedPref.getString("token", null);
        userEmail = sharedPref.getString("xUserCustom", "");
        // The arguments must not be null here, since the calls below run on them directly.
        Bundle bundle = getArguments();
        promotionURL = bundle.getString("promotionURL", "");
        promotionName = bundle.getString("promotionName", "");
        merchantName = bundle.getString("merchantName", "");
        address = bundle.getString("address", "");
        phoneNumber = bundle.getString("phoneNumber", "");
        email = bundle.getString("email", "");
        website = bundle.getString("website", "");
        lat = bundle.getString("lat", "");
        lon = bundle.getString("lon", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions_detail2, container, false);
        ((TextView) view.findViewById(R.id.tvPromotionName)).setText(promotionName);
        ((TextView) view.findViewById(R.id.tvMerchant)).setText(merchantName);
        ((TextView) view.findViewById(R.id.tvAddress)).setText(address);
        ((TextView) view.findViewById(R.id.tvPhoneNumber)).setText(phoneNumber);
        ((TextView) view.findViewById(R.id.tvEmail)).setText(email);
        ((TextView) view.findViewById(R.id.tvWebsite)).setText(website);
        ImageView image = view.findViewById(R.id.ivPromotionImage);
        // With no URL the image view keeps its layout content; fit() scales the image to the
        // view's measured size.
        if (!promotionURL.isEmpty())
            Picasso.with(context).load(promotionURL).placeholder(R.drawable.placeholder_general).fit().centerInside().into(image);

        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        view.findViewById(R.id.tvPhoneNumber).setOnClickListener(v -> open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))));
        view.findViewById(R.id.tvEmail).setOnClickListener(v -> open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
        view.findViewById(R.id.tvWebsite).setOnClickListener(v -> open(new Intent(Intent.ACTION_VIEW,
                Uri.parse(website.startsWith("http") ? website : "http://" + website))));
        // Builds geo:lat,lon?q=lat,lon(label) so the map app pins the point with the merchant name
        // as its label; for example, lat "14.6", lon "-90.5" and "Café Sol" give
        // "geo:14.6,-90.5?q=14.6,-90.5(Caf%C3%A9%20Sol)".
        view.findViewById(R.id.tvAddress).setOnClickListener(v -> open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(merchantName) + ")"))));
        return view;
    }

    /** Starts the app that handles the action; without one nothing happens. */
    private void open(Intent intent) {
        try {
            // With no app for the intent, this throws ActivityNotFoundException, which is caught
            // below.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, before the log request.
        GlobalVars.activityResumed();
        try {
            // Sends event code 15 with the app version, country, token, user e-mail, promotion
            // name and device id. A non-numeric stored idCountry throws NumberFormatException,
            // which is caught, so the screen still resumes without the log.
            Utils.sendOneLog(15, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, promotionName, ActivityMain.idMobile);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
