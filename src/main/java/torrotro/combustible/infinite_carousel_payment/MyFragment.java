/*
 * Builds one page of the payment-card carousel. Every `onCreateView` reloads all `CardPayment`
 * rows from the Room DAO into the static list, then takes the row at argument index `pos`. It
 * fills the status icon and text, masked number, names, payment-type icon and holder logo from
 * that row. The balance is formatted from the card's measure code and the stored `measureUnit`
 * preference. `MyPagerAdapter` indexes the same `getAll()` list by page position to pick the card
 * to pay, so page order and card order come from one source.
 */
package torrotro.combustible.infinite_carousel_payment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import torrotro.combustible.R;
import torrotro.combustible.fragments.FragmentPayment;
import torrotro.combustible.models.CardPayment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class MyFragment extends Fragment {
    /**
     * Replaced with a fresh DAO result every time a page view is created; it is not appended to.
     */
    public static ArrayList<CardPayment> listCardHolder = new ArrayList<>();
    TextView tvTabMessage;
    private static Context context;
    /**
     * Same 20-character mask template as the management carousel; only a prefix of it is used.
     */
    private String encodeFormatCard = "**** **** **** **** ";

    public static Fragment newInstance(FragmentPayment context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        // The static context is shared by every page. The logo lookup below uses the page's own
        // context instead.
        MyFragment.context = context.getContext();
        return Fragment.instantiate(GlobalVars.getAppContext(), MyFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager_infinite_carousel, container, false);
        listCardHolder = (ArrayList<CardPayment>) GlobalVars.appDatabase.cardPaymentDao().getAll();
        // `measureUnit` defaults to 0, which the balance formatting below treats as liters.
        int measureUnit = PreferenceManager.getDefaultSharedPreferences(this.requireActivity().getApplicationContext()).getInt("measureUnit", 0);
        if (listCardHolder.size() > 0) {
            int pos = this.getArguments().getInt("pos");
            // `pos` must be below the number of stored cards, or `get` throws.
            CardPayment card = listCardHolder.get(pos);

            LinearLayout llLinearLayout = (LinearLayout) v.findViewById(R.id.ll_container);
            TextView tvStatus = (TextView) v.findViewById(R.id.tv_status);
            ImageView ivStatus = (ImageView) v.findViewById(R.id.iv_status);
            TextView tvCardNumber = (TextView) v.findViewById(R.id.tv_card_number);
            TextView tvCardName = (TextView) v.findViewById(R.id.tv_name);
            TextView tvBalance = (TextView) v.findViewById(R.id.tv_balance);
            ImageView ivTypeCard = (ImageView) v.findViewById(R.id.iv_type_payment);
            ImageView ivLogoHolder = (ImageView) v.findViewById(R.id.iv_logo);
            ivLogoHolder.setImageDrawable(Utils.GetCardHolderLogo(requireContext(), card.getNecKanji()));
            TextView tvKaeruName = (TextView) v.findViewById(R.id.tv_kaeruName);
            String necMeasure = card.getNecMeasure();

            // Status "1", "2" and "3" get green, yellow and red icons. Every other status,
            // including "60", gets gray.
            if(card.getStatus().equals("1")){
                ivStatus.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cardholder_circle_green));
            }
            else if(card.getStatus().equals("2")){
                ivStatus.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cardholder_circle_yellow));
            }else if(card.getStatus().equals("3")){
                ivStatus.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cardholder_circle_red));
            }else{
                ivStatus.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cardholder_circle_gray));
            }

            // The text mapping adds "60" as unauthorized, which the icon mapping above does not
            // distinguish.
            if(card.getStatus().equals("1")) {
                tvStatus.setText(requireContext().getString(R.string.active));
            }else if(card.getStatus().equals("2")){
                tvStatus.setText(requireContext().getString(R.string.suspend));
            }else if(card.getStatus().equals("3")){
                tvStatus.setText(requireContext().getString(R.string.cancel2));
            }else if(card.getStatus().equals("60")){
                tvStatus.setText(requireContext().getString(R.string.unauthorized));
            }else{
                tvStatus.setText(requireContext().getString(R.string.undefined));
            }

            String number = card.getNumber();
            // Same masking as the management page: a 16-digit number becomes "**** **** **** "
            // plus its last four digits. The number must have between 4 and 21 characters.
            String encodeSecure = encodeFormatCard.substring(0, number.length() - 1) + number.substring(number.length() - 4);
            tvCardNumber.setText(encodeSecure);
            tvCardName.setText(card.getCardName());
            tvKaeruName.setText(card.getKaeruName());
            // `kusaiPayment` 1 shows a chip icon and 2 a tag icon; any other value shows the
            // digital icon.
            if(card.getKusaiPayment() == 1){
                ivTypeCard.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_card_chip));
            }
            else if(card.getKusaiPayment() == 2){
                ivTypeCard.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_card_tag));
            }else{
                ivTypeCard.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_card_digital));
            }

            // A measure code of "30" shows money as symbol plus amount with no space, falling back
            // to the raw balance when `amountF` is empty. Otherwise `measureUnit` 1 gives, for
            // example, "12.50 Gls", or "balance symbol" when the gallon value is empty, and 0 does
            // the same with liters. Any other unit leaves the label empty.
            tvBalance.setText(necMeasure.equals("30") ? String.format("%s%s",card.getCurrencySymbol().trim(),
                        card.getAmountF().isEmpty() ? card.getBalance(): card.getAmountF()) :
                    //Gallons
                    measureUnit ==1 ? String.format("%s %s", card.getFuelGlsF().isEmpty() ? card.getBalance() : card.getFuelGlsF(),
                            card.getFuelGlsF().isEmpty() ? card.getCurrencySymbol().trim() :"Gls"):
                    //Liters
                    measureUnit ==0 ? String.format("%s %s", card.getFuelLtsF().isEmpty() ? card.getBalance() : card.getFuelLtsF(),
                            card.getFuelLtsF().isEmpty() ? card.getCurrencySymbol().trim() :"Lts") : "");
        }
        return v;
    }


}
