/*
 * Shows one gas station's details from JSON strings passed in the launching intent: name, address,
 * islands, pumps, photo, accepted banks and a price list. onCreate parses the extras, resolves the
 * station's bank IDs to names using the bank list, fills the views, loads the photo with Picasso
 * and hands the price rows to a LazyAdapter. The route button returns RESULT_OK with an ACTION
 * extra to the caller, while close just finishes, so the caller gets RESULT_CANCELED. onResume and
 * onPause report each visibility change to GlobalVars.
 */
package torrotro.combustible.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;

public class ActivityGasStationDetail extends AppCompatActivity {

    private static final String TAG = ActivityGasStationDetail.class.getName();
    /**
     * Key of the extra returned by the route button; the caller reads its value from the result
     * intent.
     */
    public static final String PUBLIC_STATIC_STRING_IDENTIFIER = "ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_station_detail);

        Context context = getApplicationContext();

        Intent intent = getIntent();

        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        ListView list;

        list = (ListView) findViewById(R.id.list);
        TextView address = (TextView) findViewById(R.id.text_address);
        TextView islands = (TextView) findViewById(R.id.text_islands);
        TextView pumps = (TextView) findViewById(R.id.text_pumps);
        TextView bank = (TextView) findViewById(R.id.text_bank);
        TextView title = (TextView) findViewById(R.id.text_title);
        ImageView photo = (ImageView) findViewById(R.id.img_photo);
        ImageView close = (ImageView) findViewById(R.id.btnClose);
        Button route = (Button) findViewById(R.id.btnGetRoute);
        LinearLayout lytBank = (LinearLayout) findViewById(R.id.lytBank);

        // When offline, only a toast is shown: no views are filled and no click listeners are
        // attached, so close and route do nothing.
        if(!ActivityGasStations.hasConnectivity(this, false)) { // === IF NO INTERNET CONNECTION ===
            String nointernet = this.getResources().getString(R.string.msg_agsdet_nointernet);
            Toast toast = Toast.makeText(ActivityGasStationDetail.this, nointernet, Toast.LENGTH_LONG);
            toast.show();
        }
        else { // === IF THERE'S A CONNECTION ===

            JSONObject gasStationDetail = null;
            String symbol = "";
            String currency = "";
            JSONArray bankArray = null;

            try {
                // Any missing key or malformed JSON here or below throws JSONException and skips
                // the rest of the parsing.
                gasStationDetail = new JSONObject(intent.getStringExtra("GAS_DETAIL"));
                bankArray = new JSONArray(intent.getStringExtra("BANK_ARRAY"));

                String xSite = intent.getStringExtra("xSite");
                symbol = intent.getStringExtra("xSymbol");

                Log.d(TAG, "gasStationDetail:" + gasStationDetail.toString() + ", symbol: " + symbol);

                String strName = gasStationDetail.getString("NAME");
                String strAddress = gasStationDetail.getString("ADDRESS");
                // PHOTO holds a path that is appended to the xSite prefix to build the full image
                // URL.
                String strPicUrl = xSite + gasStationDetail.getString("PHOTO");
                String strPumps = gasStationDetail.getString("PUMPS");
                String strIslands = gasStationDetail.getString("ISLANDS");
                String strBanks = gasStationDetail.getString("BANKS");

                ArrayList<String> theBank = new ArrayList<>();
                // BANKS is a comma-separated list of IDs, with "0" or empty meaning none. For
                // "2,5" and a bank list holding IDs 2 and 5, the names come out in BANKS order,
                // joined as "Name2, Name5"; IDs with no match are skipped.
                if (!strBanks.equals("0") && !strBanks.isEmpty()) {
                    List<String> bankIDArray = Arrays.asList(strBanks.split(","));

                    for (String bankID : bankIDArray) {
                        for (int i = 0; i < bankArray.length(); i++) {
                            JSONObject k = (JSONObject) bankArray.get(i);
                            if (k.get("ID").toString().equals(bankID)) {
                                theBank.add(k.get("NAME").toString());
                            }
                        }
                    }
                }

                // The whole bank row is hidden when no name was resolved.
                if (theBank.size() > 0) {
                    bank.setText(TextUtils.join(", ", theBank));
                } else {
                    lytBank.setVisibility(View.GONE);
                }

                address.setText(strAddress);
                title.setText(strName);

                islands.setText(strIslands);
                pumps.setText(strPumps);

                Picasso.with(context)
                        .load(strPicUrl)
                        .placeholder(R.drawable.placeholder_general)
                        .fit().centerCrop()
                        .into(photo);

                // Each PRICE entry becomes one list row, with the station-wide currency symbol
                // copied into every row's map.
                JSONArray prices = gasStationDetail.getJSONArray("PRICE");

                for (int i = 0; i < prices.length(); i++) {

                    JSONObject o = prices.getJSONObject(i);
                    String kaeruid = o.getString("KAERUID");
                    String kaeru = o.getString("KAERU");
                    String price = o.getString("PRICE");

                    HashMap<String, String> hashPrice = new HashMap<String, String>();

                    hashPrice.put("SYMBOL", symbol);
                    hashPrice.put("KAERUID", kaeruid);
                    hashPrice.put("KAERU", kaeru);
                    hashPrice.put("PRICE", price);

                    data.add(hashPrice);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Partial price rows are dropped so the list stays empty after a parse error, but
                // text already set on views before the failure stays.
                data = new ArrayList<HashMap<String, String>>();
            }

            // The adapter is only set when there is at least one price row; currency is still the
            // empty string here, since nothing assigns it.
            if(data.size() > 0) {
                list.setAdapter(new LazyAdapter(this, data, "products", currency));
            }

            close.setOnClickListener((view) -> {
                finish();
            });

            route.setOnClickListener((view) -> {

                Intent i = new Intent();
                i.putExtra(PUBLIC_STATIC_STRING_IDENTIFIER, 10);
                // The result must be set before finish() so the caller receives RESULT_OK with the
                // extra.
                setResult(RESULT_OK, i);
                finish();

            });

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so GlobalVars sees every resume matched by a
        // pause.
        GlobalVars.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVars.activityPaused();
    }

}
