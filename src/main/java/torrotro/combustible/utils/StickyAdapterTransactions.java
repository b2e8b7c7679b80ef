/*
 * Feeds a sticky-header list of Transaction objects. getView writes the type, name and amount,
 * colours the amount and fuel views, shows fuel in litres or gallons depending on the fuel flag
 * given at construction, and shows either the virtual card or the RFID user. getHeaderView shows
 * the transaction's date header, and getHeaderId groups rows by its first two characters. The list
 * passed in is kept itself, not copied.
 */
package torrotro.combustible.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import torrotro.combustible.R;
import torrotro.combustible.utils.model.Transaction;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyAdapterTransactions extends BaseAdapter implements StickyListHeadersAdapter {

	private Activity activity;
	private List<Transaction> data;
	private LayoutInflater inflater;

	private Context mContext;
	/**
	 * Zero selects litres in every row; any other value selects gallons.
	 */
	private int fuel;

	public StickyAdapterTransactions(Context context, List<Transaction> listAccount, int fuel) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		data = listAccount;
		this.fuel = fuel;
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
			convertView = inflater.inflate(R.layout.activity_carddetail_list_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TextView IdTransaction, IdCardVirtual, CardVirtual, IdUserRfid, UserRfid, Amount, Name, Address, Liters, Galons;
		ImageView icon;

		IdTransaction = (TextView) convertView.findViewById(R.id.tvIdTransaction);
		IdCardVirtual = (TextView) convertView.findViewById(R.id.tvIdCardVirtual);
		CardVirtual = (TextView) convertView.findViewById(R.id.tvCardVirtual);
		IdUserRfid = (TextView) convertView.findViewById(R.id.tvIduserRFID);
		UserRfid = (TextView) convertView.findViewById(R.id.tvUserRFID);
		Amount = (TextView) convertView.findViewById(R.id.tvAmount);
		Name = (TextView) convertView.findViewById(R.id.tvName);
		Address = (TextView) convertView.findViewById(R.id.tvAddress);
		Liters = (TextView) convertView.findViewById(R.id.tvLiters);
		Galons = (TextView) convertView.findViewById(R.id.tvGalons);
		icon = (ImageView) convertView.findViewById(R.id.account_image);

		Transaction transaction = data.get(position);

		Name.setText(transaction.getTransactionType());
		Address.setText(transaction.getName());
		if(transaction.getShowReceipt() == 0){
			// With getShowReceipt() equal to 0 the amount is blanked; otherwise it reads symbol
			// then amount, e.g. "$" and 25 give "$ 25".
			Amount.setText("");
		} else{
			Amount.setText(String.format("%s %s", transaction.getCurrencySymbol(), transaction.getAmount()));
		}

		Log.d("Sticky", "idTransactionType:" + transaction.getTransactionType());

		// getTransactionType() is compared without a null check, so a missing type throws here.
		// Codes "1" and "6" colour red, "2" and "3" green; other codes leave the colours as they
		// were.
		if (transaction.getTransactionType().equals("1")) {

			Amount.setTextColor(Color.RED);
			Galons.setTextColor(Color.RED);
			Liters.setTextColor(Color.RED);

		} else if (transaction.getTransactionType().equals("2")) {

			Amount.setTextColor(Color.parseColor("#669966"));
			Liters.setTextColor(Color.parseColor("#669966"));
			Galons.setTextColor(Color.parseColor("#669966"));

		} else if (transaction.getTransactionType().equals("3")) {

			Amount.setTextColor(Color.parseColor("#669966"));
			Liters.setTextColor(Color.parseColor("#669966"));
			Galons.setTextColor(Color.parseColor("#669966"));

		} else if (transaction.getTransactionType().equals("6")) {

			Amount.setTextColor(Color.RED);
			Liters.setTextColor(Color.RED);
			Galons.setTextColor(Color.RED);

		}

		// This check runs after the type colours and sets all three views in both branches, so it
		// decides the final colours: green only when the factor is "1" and the row has a virtual
		// card id, red otherwise. Because every row is recoloured here, recycled views never keep
		// an earlier row's amount or fuel colour.
		if (transaction.getFactor().equals("1") && !transaction.getIdCardVirtual().isEmpty()) {
			Amount.setTextColor(Color.parseColor("#669966"));
			Liters.setTextColor(Color.parseColor("#669966"));
			Galons.setTextColor(Color.parseColor("#669966"));
		} else {
			Amount.setTextColor(Color.RED);
			Liters.setTextColor(Color.RED);
			Galons.setTextColor(Color.RED);
		}



		// Only one of the two fuel views is visible at a time; e.g. with fuel 0 and 20.5 litres
		// the row shows "20.5 Lts".
		if(fuel == 0){

			Liters.setText(String.format(Locale.US,"%s Lts", transaction.getFuelLts()));
			Liters.setVisibility(View.VISIBLE);
			Galons.setVisibility(View.GONE);
		}else{

			Galons.setText(String.format(Locale.US,"%s Gls", transaction.getFuelGls()));
			Galons.setVisibility(View.VISIBLE);
			Liters.setVisibility(View.GONE);
		}

		// Measure code "30" hides both fuel views whatever the fuel flag.
		if(transaction.getNecMeasure() != null && transaction.getNecMeasure().equals("30")){
			Liters.setVisibility(View.GONE);
			Galons.setVisibility(View.GONE);
		}

		// The virtual card text is shown only when the card is present and its id is non-empty;
		// otherwise the RFID user id fills that view. getIdCardVirtual() is not null-checked here.
		if(transaction.getCardVirtual() != null && !transaction.getIdCardVirtual().isEmpty()){
			CardVirtual.setText(transaction.getCardVirtual());
		} else{
			CardVirtual.setText(transaction.getIdUserRfid());
		}

		Log.d("Sticky", "Icon:" + transaction.getIcon());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		Transaction transaction = data.get(position);

		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.activity_cardtransactions_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String place = transaction.getDateHeader();

		holder.text.setText(place);

		return convertView;

	}

	/**
	 * Drops the last two characters, e.g. "12345" gives "123"; two characters or fewer come back
	 * unchanged.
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
		// Rows whose date header starts with the same two characters share one header, e.g. "15
		// ..." gives id 15; a shorter text or a non-numeric prefix throws.
		return Long.parseLong(data.get(position).getDateHeader().subSequence(0, 2).toString());
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
	}

}
