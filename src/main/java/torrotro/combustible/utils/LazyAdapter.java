package torrotro.combustible.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
            // Tracking tab (tab 4): a point of a unit's track (maps built by FragmentUnits), and an
            // engine fault code (FragmentUnitsEngineErrors).
            case "points": {
                if (vi == null)
                    vi = inflater.inflate(R.layout.row_unit_point, parent, false);
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.tvPointDate)).setText(row.get("TDR"));
                ((TextView) vi.findViewById(R.id.tvPointState)).setText(row.get("TN") + "  " + row.get("S") + " km/h");
                ((TextView) vi.findViewById(R.id.tvPointReference)).setText(row.get("MR"));
                break;
            }
            case "dtc_errors": {
                if (vi == null)
                    vi = inflater.inflate(R.layout.row_dtc_error, parent, false);
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.tvDtcCode)).setText(row.get("CODE") + "  " + row.get("CATEGORY"));
                ((TextView) vi.findViewById(R.id.tvDtcName)).setText(row.get("NAME"));
                ((TextView) vi.findViewById(R.id.tvDtcDescription)).setText(row.get("DESCRIPTION"));
                ((TextView) vi.findViewById(R.id.tvDtcSolution)).setText(row.get("POSSIBLE_SOLUTION"));
                break;
            }
            default:
                break;
        }
        return vi;
    }
}
