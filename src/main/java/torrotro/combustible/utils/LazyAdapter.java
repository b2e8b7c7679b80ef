package torrotro.combustible.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;

/**
 * List adapter shared by the app's lists: the type string picks the row layout and how a row's
 * data fills it.
 */
public class LazyAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<?> data;
    private final String type;
    private final String extra;
    private final LayoutInflater inflater;

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data, String type, String extra) {
        this.activity = activity;
        this.data = data;
        this.type = type;
        this.extra = extra;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        switch (type) {
            case "products": {
                // Fuel prices of a gas station: product name and price with the currency symbol.
                if (vi == null)
                    vi = inflater.inflate(R.layout.list_row_products, parent, false);
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.text_product)).setText(row.get("KAERU"));
                ((TextView) vi.findViewById(R.id.text_price)).setText(row.get("SYMBOL") + " " + row.get("PRICE"));
                break;
            }
            // ---- tab 2 (promotions)
            case "promotions": {
                // A campaign of the news list: the merchant's logo and name, the campaign's title
                // and its notification text.
                if (vi == null)
                    vi = inflater.inflate(R.layout.list_row_promotions, parent, false);
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.tvMerchantName)).setText(row.get("merchantName"));
                ((TextView) vi.findViewById(R.id.tvCampaign)).setText(row.get("campaign"));
                ((TextView) vi.findViewById(R.id.tvNotification)).setText(row.get("notification"));
                ImageView logo = vi.findViewById(R.id.ivLogo);
                String url = row.get("logo");
                if (url != null && !url.isEmpty())
                    new ImageLoader(activity).DisplayImage(url, logo);
                else
                    logo.setImageResource(R.drawable.placeholder_general_item);
                break;
            }
            case "reports": {
                // A report of the reports list: its title.
                if (vi == null)
                    vi = inflater.inflate(R.layout.list_row_reports, parent, false);
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.tvTitle)).setText(row.get("title"));
                break;
            }
            default:
                break;
        }
        return vi;
    }
}
