/*
 * One adapter class serves many lists. The type string passed at construction picks a branch in
 * getView that inflates that row layout and fills it from a row of data. Data is held untyped, so
 * each branch casts its row to the kind it expects: a string map for most types, a Card for
 * card_holder and balance_settings. Which constructor built the adapter must match the type, or
 * the cast in getView fails.
 */
package torrotro.combustible.utils;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.models.Card;

/**
 * List adapter shared by the app's lists: the type string picks the row layout and how a row's
 * data fills it.
 */
public class LazyAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Typed with a wildcard so both constructors, one taking string maps and one taking Cards, can
     * store their list in the same field.
     */
    private final ArrayList<?> data;
    private final String type;
    private final LayoutInflater inflater;

    /**
     * Used by every type whose rows are string maps.
     */
    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data, String type, String extra) {
        this.activity = activity;
        this.data = data;
        this.type = type;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // Counts the list held by reference, so a caller must call notifyDataSetChanged after
        // changing it.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A null type throws NullPointerException here, as any switch on a String does. A type
        // with no case returns the view passed in, unchanged.
        switch (type) {
            case "products": {
                // Fuel prices of a gas station: product name and price with the currency symbol.
                if (vi == null)
                    vi = inflater.inflate(R.layout.list_row_products, parent, false);
                // A missing key gives null. In the price line that prints the text "null", because
                // string concatenation turns null into "null".
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.text_product)).setText(row.get("KAERU"));
                ((TextView) vi.findViewById(R.id.text_price)).setText(row.get("SYMBOL") + " " + row.get("PRICE"));
                break;
            }
            case "card_holder":
                // A list uses one type, so a recycled view is assumed to come from the same card
                // layout.
                return cardHolderRow((Card) data.get(position), vi, parent);
            case "restrictions_gas_stations":
                return restrictionRow((HashMap<String, String>) data.get(position), vi, parent);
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
                // A null or empty logo address shows the placeholder. That also overwrites a
                // recycled row's previous logo.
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
            // ---- tab 5 (settings): the cards with their balances (FragmentSettingsCards) and the
            // units of the OBD-II settings (FragmentSettingsObd2).
            case "balance_settings": {
                if (vi == null)
                    vi = inflater.inflate(R.layout.lazy_balance_settings_item, parent, false);
                // Only valid with the Card constructor. A string-map row here throws
                // ClassCastException.
                Card card = (Card) data.get(position);
                ((TextView) vi.findViewById(R.id.tvCardName)).setText(card.getName());
                ((TextView) vi.findViewById(R.id.tvCardNumber)).setText(card.getNumber());
                ((TextView) vi.findViewById(R.id.tvCardBalance)).setText(balance(card));
                break;
            }
            case "settings_unit_list": {
                if (vi == null)
                    vi = inflater.inflate(R.layout.lazy_settings_unit_item, parent, false);
                HashMap<String, String> row = (HashMap<String, String>) data.get(position);
                ((TextView) vi.findViewById(R.id.tvUnitName)).setText(row.get("KIMI"));
                ((TextView) vi.findViewById(R.id.tvUnitTag)).setText(row.get("TAG"));
                break;
            }
            default:
                break;
        }
        // Reached by the types that break out of the switch. The two helper types return earlier.
        return vi;
    }

    // ---------------------------------------------------------------- tab 1 (cards)

    private ImageLoader imageLoader;

    /** Rows of cards. The adapter reads no extra, here or in the other constructor. */
    public LazyAdapter(Activity activity, ArrayList<Card> cards, String type, String extra, String extra2) {
        this.activity = activity;
        this.data = cards;
        this.type = type;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * A card of the card list: its colour, image and logo, name, product, the last four digits
     * and the balance (money for measure "30", else litres or gallons as the measureUnit
     * preference says).
     */
    private View cardHolderRow(Card card, View convertView, ViewGroup parent) {
        // Reuses the recycled view when there is one, so every field below is set again for this
        // card, including the images.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.lazy_card_holder_item, parent, false);
        // Created on first use and kept for this adapter's lifetime. All loaders share one cache.
        if (imageLoader == null)
            imageLoader = new ImageLoader(activity);
        ImageView bgImage = row.findViewById(R.id.ivCardBackground);
        ImageView logo = row.findViewById(R.id.ivCardLogo);
        try {
            // parseColor throws for null or unknown text and accepts forms like "#1E88E5". On
            // failure the app's fallback colour is used.
            bgImage.setBackgroundColor(Color.parseColor(card.getColorCode()));
        } catch (RuntimeException e) {
            bgImage.setBackgroundColor(activity.getResources().getColor(R.color.cardholder_amount_text));
        }
        // Clears a recycled row's old picture. A card with no image then shows only its colour,
        // not the previous card's image.
        bgImage.setImageDrawable(null);
        if (card.getBgImage() != null && !card.getBgImage().isEmpty())
            imageLoader.DisplayImage(card.getBgImage(), bgImage);
        // The placeholder is set first so it shows while the photo loads, or stays when there is
        // no photo.
        logo.setImageResource(R.drawable.placeholder_general);
        if (card.getPhoto() != null && !card.getPhoto().isEmpty())
            imageLoader.DisplayImage(card.getPhoto(), logo);
        ((TextView) row.findViewById(R.id.tvCardName)).setText(card.getCardName() != null && !card.getCardName().isEmpty() ? card.getCardName() : card.getName());
        ((TextView) row.findViewById(R.id.tvCardProduct)).setText(card.getKaeruName());
        // A null number shows as empty. A number longer than four characters is masked to its last
        // four, so "4111222233334444" becomes "**** **** **** 4444"; four or fewer are shown
        // whole.
        String number = card.getNumber() == null ? "" : card.getNumber();
        ((TextView) row.findViewById(R.id.tvCardNumber)).setText(number.length() > 4 ? "**** **** **** " + number.substring(number.length() - 4) : number);
        ((TextView) row.findViewById(R.id.tvCardBalance)).setText(balance(card));
        return row;
    }

    /** Money for measure "30", else litres or gallons as the measureUnit preference says. */
    private String balance(Card card) {
        // The constant comes first, so a null measure falls through to fuel, not an exception. For
        // measure "30" with symbol "$" and amount "12.50", the result is "$ 12.50".
        if ("30".equals(card.getNecMeasure()))
            return String.format("%s %s", card.getCurrencySymbol(), card.getAmountF());
        // measureUnit 1 gives gallons. Any other value, or no preference saved (read as 0), gives
        // litres. For example, "12.5" becomes "12.5 Gls".
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("measureUnit", 0) == 1)
            return String.format("%s Gls", card.getFuelGlsF());
        return String.format("%s Lts", card.getFuelLtsF());
    }

    /** A restriction of a sub-account: its name and value. */
    private View restrictionRow(HashMap<String, String> item, View convertView, ViewGroup parent) {
        // Recycles like the card rows. A missing TEXT or VALUE key leaves that text view empty,
        // since setText shows null as no text.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.lazy_restriction_item, parent, false);
        ((TextView) row.findViewById(R.id.tvRestrictionText)).setText(item.get("TEXT"));
        ((TextView) row.findViewById(R.id.tvRestrictionValue)).setText(item.get("VALUE"));
        return row;
    }
}
