/*
 * Feeds a sticky-header list of requests, each a map of strings. getView fills name, card number,
 * amount with unit and status text, then colours the amount and status by the "statusRequest"
 * code. getHeaderView shows the "FILTER" text, and getHeaderId groups rows by the first two
 * characters of that same text. The holder keeps the layout's original text colours from inflation
 * so recycled rows can return to them.
 */
package torrotro.combustible.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyAdapterSolicitudes extends BaseAdapter implements StickyListHeadersAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	private Context mContext;
	private int fuel;

	public StickyAdapterSolicitudes(Context context, ArrayList<HashMap<String, String>> listAccount) {
		this.mContext = context;

		inflater = LayoutInflater.from(context);
		this.data = listAccount;

	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_solicitudes_list_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			// Captured once per inflated view, before any status colour is applied, so they hold
			// the layout defaults.
			holder.amountColors = ((TextView) convertView.findViewById(R.id.tvAmount)).getTextColors();
			holder.statusColors = ((TextView) convertView.findViewById(R.id.tvStatus)).getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TextView kimiName, cardNum, amount, solStatus;

		kimiName = (TextView) convertView.findViewById(R.id.tvKimiName);
		cardNum = (TextView) convertView.findViewById(R.id.tvCardNumber);
		amount = (TextView) convertView.findViewById(R.id.tvAmount);
		solStatus = (TextView) convertView.findViewById(R.id.tvStatus);

		HashMap<String, String> transaction = new HashMap<String, String>();
		transaction = data.get(position);

		kimiName.setText(transaction.get("kimiName"));
		cardNum.setText(transaction.get("cardNum"));
		// Joins amount and unit with a space, e.g. "50" and "Lts" give "50 Lts"; a missing entry
		// prints "null".
		amount.setText(String.format("%s %s", transaction.get("requestAmount"), transaction.get("measureName")) );
		solStatus.setText(transaction.get("statusRequestName"));



		// Color según el estado de la solicitud
		switch (transaction.get("statusRequest")){
			// Switching on a String throws NullPointerException when "statusRequest" is missing;
			// codes "0", "1" and "2" give red, grey and green.
			case "0": {
				amount.setTextColor(Color.parseColor("#ff0000"));
				solStatus.setTextColor(Color.parseColor("#ff0000"));
			}
			break;
			case "1": {
				amount.setTextColor(Color.parseColor("#555555"));
				solStatus.setTextColor(Color.parseColor("#555555"));
			}
			break;
			case "2": {
				amount.setTextColor(Color.parseColor("#27ae61"));
				solStatus.setTextColor(Color.parseColor("#27ae61"));
			}
			break;
			// Other status values use the layout's original text colours.
			default:{
				// Views are recycled, so without this reset a row could keep the colour of a row
				// it showed earlier.
				amount.setTextColor(holder.amountColors);
				solStatus.setTextColor(holder.statusColors);
				break;
			}
		}


		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HashMap<String, String> transaction = new HashMap<String, String>();
		transaction = data.get(position);

		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.activity_cardtransactions_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String place = transaction.get("FILTER");

		holder.text.setText(place);

		return convertView;

	}

	/**
	 * Drops the last two characters, e.g. "12345" gives "123"; strings of two characters or fewer
	 * come back unchanged, and null throws.
	 */
	public String removeLastChars(String str) {
		String ret = str;
		if (str.length() > 2 ) {
			ret = str.substring(0,str.length() - 2);
		}
		return ret;
	}


	@Override
	public long getHeaderId(int position) {
		// Rows share a header when the first two characters of "FILTER" match, e.g. "05 ..." gives
		// id 5; text shorter than two characters or whose first two characters are not a number
		// throws.
		return Long.parseLong(data.get(position).get("FILTER").subSequence(0, 2).toString());
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
		ColorStateList amountColors;
		ColorStateList statusColors;
	}

}
