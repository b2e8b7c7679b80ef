/*
 * Drives the payment carousel pager. It creates one `MyFragment` page per position, plays a click
 * sound when a page is selected, and reacts whenever the pager makes a page primary. In that case
 * it reloads all cards, writes the card at that position to default shared preferences as the card
 * to pay, and may push the current `itemProductService` into `GlobalVars` as the selected service
 * or product. Positions map to the same `getAll()` order that the pages use. `getName` separately
 * resolves a display name for a product or list id.
 */
package torrotro.combustible.infinite_carousel_payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.fragments.FragmentPayment;
import torrotro.combustible.models.CardPayment;
import torrotro.combustible.utils.GlobalVars;

public class MyPagerAdapter extends FragmentPagerAdapter implements  ViewPager.OnPageChangeListener {
    protected String TAG = MyPagerAdapter.class.getName() ;
    /**
     * Updated in `setPrimaryItem`; its view decides whether the service or product selection runs.
     */
    private Fragment fragmentCurrent;
    private MyLinearLayout cur = null;
    private MyLinearLayout next = null;
    private FragmentManager fm;
    private float scale;
    private FragmentPayment context;
    public MyPagerAdapter adapter;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    /**
     * One preferences editor is created here and reused; each primary-page change writes to it and
     * then calls `apply()`.
     */
    public MyPagerAdapter(FragmentPayment context, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.context = context;
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        this.editor = sharedpreferences.edit();

    }



    @Override
    public Fragment getItem(int position) {
        // Every page gets the fixed scale 0.8.
        scale=0.8f;
        return MyFragment.newInstance(context, position, scale);
    }

    @Override
    public int getCount() {
        // The count equals `FragmentPayment.PAGES`, so positions 0 to PAGES−1 map directly to card
        // indexes.
        return FragmentPayment.PAGES * 1;
    }

    @Override
    public void onPageScrollStateChanged(int pos){

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
        Log.d("PAGE SELECTED", "Position:" + pos);
        AudioManager audioManager = null;
        try {

            // Plays the system key-click effect at volume 0.5; any exception is printed and the
            // page change goes on.
            audioManager = (AudioManager) GlobalVars.getAppContext().getSystemService(Context.AUDIO_SERVICE);

            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, (float)0.5);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private MyLinearLayout getRootView(int position)
    {
        // The fragment for `position` must already be added and have a view; otherwise this call
        // throws.
        return (MyLinearLayout)this.fm.findFragmentByTag(this.getFragmentTag(position))
                .getView().findViewById(R.id.root);
    }

    private String getFragmentTag(int position)
    {
        // Builds the same tag that `FragmentPagerAdapter` gives its fragments:
        // "android:switcher:", the pager id, then the position.
        return "android:switcher:" + this.context.pager.getId() + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        return obj;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A reference comparison, so the log runs only when a different fragment becomes primary.
        if (fragmentCurrent != object) {
            fragmentCurrent = ((Fragment) object);
            Log.d("setPrimaryItem: ", "" + position);

        }
        // With no stored cards nothing is written. The full list is then fetched again below, and
        // `position` must be within it.
        if (GlobalVars.appDatabase.cardPaymentDao().getAll().isEmpty()) {
            return;
        }
        CardPayment card = GlobalVars.appDatabase.cardPaymentDao().getAll().get(position);
        // Saves the card's uid, number and `getNecKaeru()` value under "uidCardToPay", "cardToPay"
        // and "purseToPay". These preferences are written even if the page view is not ready yet.
        editor.putLong("uidCardToPay", card.getUidCard());
        editor.putString("cardToPay", card.getNumber());
        editor.putString("purseToPay", card.getNecKaeru());
        Log.e("kaeruSelectedPrimary",  card.getNecKaeru());
        editor.apply();

        String kusaiKaeru=card.getKusaiKaeru();
        String nec_kaeru=card.getBalance();
        // `itemProductService` as a string; "0" means no preset item, and in that case nothing is
        // selected.
        String sabsuData = ""+((GlobalVars)GlobalVars.getAppContext()).getItemProductService();
        String kaeru_selection_type =((GlobalVars) GlobalVars.getAppContext()).getKaeruSelectionType();
        String kaeru_integration_type = ((GlobalVars) GlobalVars.getAppContext()).getKaeruIntegrationType();

        // Returns early when the primary fragment has no view yet, so the selection rules below
        // run only for a created page.
        if(fragmentCurrent.getView()==null){
            return;
        }
        // A card with `kusaiKaeru` "1" takes the preset as a service only when the selection or
        // integration type is "1". Any other card takes it as a product when either type is "2".
        // Both cases also need a non-empty `getBalance()` value.
        if(kusaiKaeru.equals("1")) {
            if (!sabsuData.equals("0")) {
                boolean allow_change_service = kaeru_selection_type.equals("1") || kaeru_integration_type.equals("1");
                if (!nec_kaeru.equals("") && allow_change_service) {
                    ((GlobalVars) GlobalVars.getAppContext()).setItemServiceSelected(Integer.parseInt(sabsuData));
                }
            }
        }else{
            if (!sabsuData.equals("0")) {
                boolean allow_change_product = kaeru_selection_type.equals("2") || kaeru_integration_type.equals("2");
                if (!nec_kaeru.equals("") && allow_change_product) {
                    ((GlobalVars) GlobalVars.getAppContext()).setItemProductSelected(Integer.parseInt(sabsuData));
                }

            }
        }
    }

    /**
     * Returns "" when no element matches or `type` is neither 1 nor 2.
     */
    public String getName( ArrayList<HashMap<String, String>> data, String value, int type, String sabisu) {
        String[] sabisuList = sabisu.split(",");
        String caption_name = "";
        for (HashMap<String, String> element : data) {

            if (type == 1) {
                // For type 1, an element matches when its "necProduct" equals `value` and `value`
                // is also in the comma list `sabisu`. The `break` leaves only the inner loop, so
                // the last matching element's "name" wins.
                if (element.get("necProduct").equals(value)) {
                for (String service : sabisuList) {
                    if(service.equals(value)){

                        caption_name = element.get("name");
                        break;
                    }

                }
                }
            } else if (type == 2) {
                // For type 2, the first element whose "necList" equals `value` gives its
                // "nameList", and the search stops there.
                if (element.get("necList").equals(value)) {
                    caption_name = element.get("nameList");
                    break;
                }
            }
        }
        return caption_name;
    }

}
