/*
 * Shows a list of places, each a map of strings, in a RecyclerView and can reorder it by distance
 * or by price. orderByType sorts the shared list in place with SortByType or SortByPrice, stores
 * the mode and refreshes the whole list. onBindViewHolder reads the same mode to show either the
 * "txtNavKm" value with the unit "KM" or the "PRODUCTPRICE" value with "PRECIO". Each holder is
 * built with the listener passed to the constructor and reports taps by adapter position.
 */
package torrotro.combustible.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import torrotro.combustible.R;

public class RecyclerNavAdapter extends RecyclerView.Adapter<RecyclerNavAdapter.RecyclerViewHolder> {


    /**
     * Replaced in the constructor by the caller's list itself, so sorting here reorders the
     * caller's list too.
     */
    List<HashMap<String, String>> listNav    = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> listNavOrder    = new ArrayList<HashMap<String, String>>();
    /**
     * Formats with two decimals and no forced integer digit, e.g. 3.456 gives "3.46" and 0.5 gives
     * ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");
    private final int TYPE_PRICE =1;
    private final int TYPE_DISTANCE =2;
    private final String TAG_PRODUCT_PRICE = "PRODUCTPRICE";
    /**
     * Starts in distance mode, so rows show kilometres before any call to orderByType.
     */
    private int type = TYPE_DISTANCE;

    ItemListener itemListener;

    public RecyclerNavAdapter(List<HashMap<String, String>> listNav, ItemListener itemListener) {
        this.listNav = listNav;

        this.itemListener = itemListener;
    }

    /**
     * Only 1 (price) and 2 (distance) trigger a sort and refresh; any other value is still stored,
     * and later binds then take the price branch.
     */
    public void orderByType(int orderByBy){
        type = orderByBy;
        if( type==TYPE_DISTANCE  ){
            Collections.sort(listNav, new SortByType());
            notifyDataSetChanged();
        }
        if( type==TYPE_PRICE  ){
            Collections.sort(listNav, new SortByPrice());
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_navigation, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view, itemListener);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int position) {
        recyclerViewHolder.txtNavName.setText(listNav.get(position).get("txtNavName"));
        recyclerViewHolder.txtNavAddress.setText(listNav.get(position).get("txtNavAddress"));
        if( type==TYPE_DISTANCE  ){
            // Distancia en km; sin distancia conocida se muestra "--"
            double km = Double.parseDouble(listNav.get(position).get("txtNavKm"));
            // A value of 0 or less shows "--", e.g. "0" gives "--" and "2.5" gives "2.50"; a
            // missing or non-numeric value throws on the parse above.
            String final_km= km > 0?df.format(Double.parseDouble((listNav.get(position).get("txtNavKm") ))):"--";
            recyclerViewHolder.txtNavKm.setText(final_km);
            recyclerViewHolder.txtNavUnidad.setText("KM");
        } else {
            // Throws if a row has no "PRODUCTPRICE" entry or it is not a number.
            recyclerViewHolder.txtNavKm.setText(""+df.format(Double.parseDouble((listNav.get(position).get(TAG_PRODUCT_PRICE)))));
            recyclerViewHolder.txtNavUnidad.setText("PRECIO");
        }
    }

    @Override
    public int getItemCount() {
        return listNav.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtNavName, txtNavAddress, txtNavUnidad;
        TextView txtNavKm;
        ItemListener itemListener;

        public RecyclerViewHolder(View itemView, ItemListener itemListener) {
            super(itemView);
            txtNavName = itemView.findViewById(R.id.txtNavName);
            txtNavAddress = itemView.findViewById(R.id.txtNavAddress);
            txtNavKm = itemView.findViewById(R.id.txtNavKm);
            txtNavUnidad = itemView.findViewById(R.id.txtNavUnidad);

            this.itemListener = itemListener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while an update is pending,
            // so listeners may receive -1.
            itemListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface ItemListener{
        void onItemClick(View v, int position);
    }
}
