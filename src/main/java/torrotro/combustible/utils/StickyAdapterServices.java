/*
 * Feeds a sticky-header list of services, each a map of strings: rows show the "name" entry and
 * headers show "hataName". Header grouping comes from getHeaderId, which parses "necHata" as a
 * long; the header library starts a new header where that id changes between neighbouring rows, so
 * the list should already be ordered by it. The adapter keeps the caller's list itself rather than
 * a copy.
 */
package torrotro.combustible.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import torrotro.combustible.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyAdapterServices extends BaseAdapter implements StickyListHeadersAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	private Context mContext;


	public StickyAdapterServices(Context context, ArrayList<HashMap<String, String>> listService) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		data = listService;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; callers needing the data must read the
		// list.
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
			convertView = inflater.inflate(R.layout.activity_services_list_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TextView name;

		// The name view is looked up on every bind; the holder only keeps the R.id.text view.
		name = (TextView) convertView.findViewById(R.id.tvName);

		HashMap<String, String> transaction = new HashMap<String, String>();
		transaction = data.get(position);

		name.setText(transaction.get("name"));



		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HashMap<String, String> transaction = new HashMap<String, String>();
		transaction = data.get(position);

		HeaderViewHolder holder;
		// A recycled header view carries its holder in the tag, so only new headers inflate the
		// layout.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.activity_cardservices_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerName = transaction.get("hataName");

		holder.text.setText(headerName);

		return convertView;

	}




	@Override
	public long getHeaderId(int position) {
		// Throws NullPointerException when "necHata" is missing and NumberFormatException when it
		// is not a whole number; e.g. "12" gives header id 12.
		return Long.parseLong(Objects.requireNonNull(data.get(position).get("necHata")));
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
	}

}
