/*
 * Builds one page of a card carousel from the shared static `listCardHolder`. The page at argument
 * index `pos` fills its labels from that card's map, masks the number or shows the virtual card
 * id, and paints the background from an image URL or from the card's colour code. A tap on the
 * page's message label reads the current `kusaiKaeru`, `sabisuData` and product list from the
 * `GlobalVars` application object. It then either sets the selected service or product directly or
 * opens a single-choice dialog and stores the chosen one back into `GlobalVars`. `listCardHolder`
 * must be filled before pages are created, because each page only reads it.
 */
package torrotro.combustible.infinite_carousel_management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.fragments.FragmentUnitCreate;
import torrotro.combustible.models.CardItem;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;

public class MyFragmentManagement extends Fragment {
    /**
     * Shared by every page of this carousel: each page reads the entry at its own `pos`, so the
     * list must hold at least as many cards as pages before any view is created.
     */
    public static ArrayList<HashMap<String, Object>> listCardHolder=new ArrayList<HashMap<String, Object>>();
    public ImageLoader imageLoader;
    TextView tvTabMessage;
    /**
     * Mask template of 20 characters; only a prefix of it is used, with a length that depends on
     * the card number's length.
     */
    private String encodeFormatCard = "**** **** **** **** ";

    /**
     * The `pos` stored here is later the index into `listCardHolder`; `Fragment.instantiate`
     * rebuilds the page by class name with this bundle as its arguments.
     */
    public static Fragment newInstance(FragmentUnitCreate context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        return Fragment.instantiate(GlobalVars.getAppContext(), MyFragmentManagement.class.getName(), b);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager_infinite_management, container, false);
        // With an empty list the bare inflated layout is returned, with no data and no tap
        // listener.
        if(listCardHolder==null) listCardHolder=new ArrayList<HashMap<String, Object>>();
        if(listCardHolder.size()>0) {
            imageLoader = new ImageLoader(GlobalVars.getAppContext());

            TextView tvIdGiftCard = (TextView) v.findViewById(R.id.tvIdGiftCard);
            TextView tvIdCardVirtual = (TextView) v.findViewById(R.id.tvIdCardVirtual);
            TextView tvIdCard = (TextView) v.findViewById(R.id.tvIdCard);
            TextView tvName = (TextView) v.findViewById(R.id.tvName);
            TextView tvColorCode = (TextView) v.findViewById(R.id.tvColorCode);
            TextView tvIdMerchant = (TextView) v.findViewById(R.id.tvIdMerchant);
            TextView tvMerchant = (TextView) v.findViewById(R.id.tvMerchant);
            TextView tvMerchantCategory = (TextView) v.findViewById(R.id.tvMerchantCategory);
            TextView tvIdMerchantCategory = (TextView) v.findViewById(R.id.tvIdMerchantCategory);
            TextView tvBalance = (TextView) v.findViewById(R.id.tvBalance);
            TextView tvTransferMoney = (TextView) v.findViewById(R.id.tvTransferMoney);
            TextView tvPayBills = (TextView) v.findViewById(R.id.tvPayBills);
            TextView tvIdCardType = (TextView) v.findViewById(R.id.tvIdCardType);
            TextView tvCardType = (TextView) v.findViewById(R.id.tvCardType);
            TextView tvIdCurrency = (TextView) v.findViewById(R.id.tvIdCurrency);
            TextView tvCurrencySymbol = (TextView) v.findViewById(R.id.tvCurrencySymbol);
            TextView tvVehicleTag = (TextView) v.findViewById(R.id.tvVehicleTag);
            TextView tvNecKaeru = (TextView) v.findViewById(R.id.tvNecKaeru);
            tvTabMessage = (TextView) v.findViewById(R.id.tvTabMessage);
            ImageView ivFoto = (ImageView) v.findViewById(R.id.ivFoto);
            RoundedImageView bgImage = (RoundedImageView) v.findViewById(R.id.bgImage);

            HashMap<String, Object> card = new HashMap<String, Object>();
            // `pos` must be below `listCardHolder.size()`, or `get` throws.
            int pos = getArguments().getInt("pos");

            card = listCardHolder.get(pos);

            if(card.get("idCardVirtual") == null || card.get("idCardVirtual").equals("")) {
                // Mask all but the last four digits of the card number
                String number = card.get("number").toString();
                // For a 16-digit number, `substring(0, 15)` of the template is "**** **** **** ",
                // and appending the last four digits gives a 19-character masked string. The
                // number must have between 4 and 21 characters for both substrings to be in range.
                String encodeSecure = encodeFormatCard.substring(0, number.length() - 1) + number.substring(number.length() - 4, number.length());
                tvVehicleTag.setText(encodeSecure);
            }else{
                // A virtual card shows its id and uses the card name as the tag line, instead of a
                // masked number.
                tvIdCardVirtual.setText(card.get("idCardVirtual").toString());
                tvVehicleTag.setText(card.get("name").toString());
            }
            // `toString()` is called on each of these values, so every key read below must map to
            // a non-null value in the card map.
            tvIdGiftCard.setText(card.get("idGiftCard").toString());
            tvIdCard.setText(card.get("idCard").toString());
            tvName.setText(card.get("name").toString());

            tvColorCode.setText(card.get("colorCode").toString());
            tvIdMerchant.setText((card.get("idMerchant").toString()));
            tvMerchant.setText(card.get("merchant").toString());
            tvMerchantCategory.setText(card.get("merchantCategory").toString());
            tvIdMerchantCategory.setText(card.get("idMerchantCategory").toString());
            // The balance label joins the currency symbol and the formatted balance with a single
            // space.
            tvBalance.setText(card.get("currencySymbol").toString()+ " " + card.get("balanceF").toString());
            tvTransferMoney.setText(card.get("transferMoney").toString());
            tvPayBills.setText(card.get("payBills").toString());
            tvIdCardType.setText(card.get("idCardType").toString());
            tvCardType.setText(card.get("cardType").toString());
            tvIdCurrency.setText(card.get("idCurrency").toString());
            tvCurrencySymbol.setText(card.get("currencySymbol").toString());
            tvNecKaeru.setText((card.get("nec_kaeru").toString()));

            // `typeKaeru` "0" hides the tap message, and "1" or "2" show a service or product
            // prompt. Any other value leaves the label as it was inflated.
            if(card.get("typeKaeru").toString().equals("0")){
                tvTabMessage.setText("");
                tvTabMessage.setVisibility(View.GONE);
            }else if(card.get("typeKaeru").toString().equals("1")){
                tvTabMessage.setText("Tap para servicio");
                tvTabMessage.setVisibility(View.VISIBLE);}else if(card.get("typeKaeru").toString().equals("2")){
                tvTabMessage.setText("Tap para producto");
                tvTabMessage.setVisibility(View.VISIBLE);
            }

            // An empty `bgImage` URL falls back to a solid colour built from `colorCode`.
            String url = card.get("bgImage").toString();
            if(!url.isEmpty()) {
                Picasso.with(this.requireContext()).load(url).placeholder(R.drawable.placeholder_general).fit().centerCrop().into(bgImage);
            }else{
                // Color code is "#RRGGBB"; subtracting 0x1000000 sets the alpha to opaque
                String bgColor2 = card.get("colorCode").toString().substring(1);
                bgImage.mutateBackground(true);
                // For "#336699", parsing "336699" gives 3368601, and 3368601 − 16777216 =
                // −13408615, which as an int is 0xFF336699. The code expects exactly six hex
                // digits after the '#'.
                bgImage.setBackgroundColor(Integer.parseInt(bgColor2, 16)-16777216);
            }

            // The listener reads `GlobalVars` state when the tap happens, not when the page is
            // built, so it uses whatever card selection is current at that moment.
            tvTabMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // `kusaiKaeru` 1 selects a service and 2 selects a product; any other value
                    // makes the tap do nothing.
                    int kusaiKaeru = Integer.parseInt(((GlobalVars) getActivity().getApplication()).getKusaiKaeru());
                    int itemProductService = ((GlobalVars) getActivity().getApplication()).getItemProductService();
                    //SelectService
                    if (kusaiKaeru == 1) {
                        final String sabsuData = ((GlobalVars) getActivity().getApplication()).getSabisuData();
                        // An empty service list only shows a toast; no selection is changed.
                        if (sabsuData.isEmpty()) {
                            Toast.makeText(getContext(), getResources().getString(R.string.payment_card_notsetvice), Toast.LENGTH_LONG).show();
                        } else {
                            boolean servicio = false;
                            //EspecificoService
                            if(itemProductService!=0){
                                // `itemProductService` is accepted only if it appears in the comma
                                // list. For example, with "4,7,9", a value of 7 is stored as the
                                // selected service, while 5 shows a toast. Each entry goes through
                                // `parseInt`, so a non-numeric entry throws.
                                String[] services = sabsuData.split(",");
                                for (String service : services) {
                                    if (itemProductService == Integer.parseInt(service)) {
                                        servicio = true;
                                        break;
                                    }
                                }
                                if(servicio) {
                                    ((GlobalVars) getActivity().getApplication()).setItemServiceSelected(itemProductService);
                                }else{
                                    Toast.makeText(getContext(), getResources().getString(R.string.payment_card_valid), Toast.LENGTH_LONG).show();
                                }
                            }else{
                                ArrayList<CardItem> tmpCardItem = new ArrayList<>();
                                ((GlobalVars) getActivity().getApplication()).setTmpProduct(new ArrayList<CardItem>());

                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.dialog_select_card_list, R.id.opcCartSelect);
                                builderSingle.setTitle(getResources().getString(R.string.payment_select_service));

                                String[] services = sabsuData.split(",");
                                for (String service : services) {
                                    // Ids with no database row are skipped. Each found item is
                                    // added to `tmpCardItem` and to the adapter together, which
                                    // keeps dialog index `which` aligned with the list position.
                                    CardItem tmpCardI = GlobalVars.appDatabase.cardItemDao().loadById(Integer.parseInt(service));
                                    if ( tmpCardI != null) {
                                        tmpCardItem.add(tmpCardI);
                                    arrayAdapter.add(tmpCardI.getName());
                                    }
                                }
                                ((GlobalVars) getActivity().getApplication()).setTmpProduct(tmpCardItem);

                                builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
                                    // `which` indexes `tmpProduct`, which holds only the found
                                    // items in dialog order. `getNecProduct()` returns a string,
                                    // and that string is parsed to the int service id.
                                    int necProduct = Integer.parseInt(((GlobalVars) getActivity().getApplication()).getTmpProduct().get(which).getNecProduct());
                                    tvTabMessage.setText(((GlobalVars) getActivity().getApplication()).getTmpProduct().get(which).getName());
                                    ((GlobalVars) getActivity().getApplication()).setItemServiceSelected(necProduct);
                                });
                                // Cancelling the dialog does nothing, so the previous service
                                // selection and label text stay.
                                builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        //aqu√≠ cera la lista de opciones
                                        // va aparecer si se presiona fuera o cancel
                                    }
                                });
                                AlertDialog alertNumbers = builderSingle.create();
                                alertNumbers.show();
                            }
                        }
                    }
                    //SELECT ITEM
                    else if (kusaiKaeru == 2) {
                        //EspecificoList
                        if(itemProductService!=0) {
                            ((GlobalVars) getActivity().getApplication()).setItemProductSelected(itemProductService);
                        }else {
                            // Each product map must carry "nameList" for the label and "necList"
                            // for the numeric id read on selection.
                            final ArrayList<HashMap<String, String>> listProduct = ((GlobalVars) getActivity().getApplication()).getListProduct();
                            if (listProduct.size() == 0) {
                                Toast.makeText(getContext(), getResources().getString(R.string.payment_card_notproduct), Toast.LENGTH_LONG).show();
                            } else {
                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(MyFragmentManagement.this.getContext());
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MyFragmentManagement.this.getContext(), R.layout.dialog_select_card_list, R.id.opcCartSelect);
                                builderSingle.setTitle(getResources().getString(R.string.payment_select_service));
                                for (HashMap<String, String> card : listProduct) {
                                    arrayAdapter.add(card.get("nameList"));
                                }
                                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // `which` matches the position in `listProduct`, because
                                        // the adapter was filled from that list in the same order.
                                        tvTabMessage.setText(listProduct.get(which).get("nameList"));
                                        ((GlobalVars) getActivity().getApplication()).setItemProductSelected(Integer.parseInt(listProduct.get(which).get("necList")));
                                    }
                                });
                                builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        //aqu√≠ cera la lista de opciones
                                        // va aparecer si se presiona fuera o cancel
                                    }
                                });
                                AlertDialog alertNumbers = builderSingle.create();
                                alertNumbers.show();
                            }
                        }
                    }
                }
            });
        }

        return v;
    }
}
