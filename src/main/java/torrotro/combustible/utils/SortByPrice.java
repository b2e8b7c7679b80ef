/*
 * Orders place maps by ascending "PRODUCTPRICE", read as a double, for RecyclerNavAdapter's price
 * mode.
 */
package torrotro.combustible.utils;

import java.util.Comparator;
import java.util.HashMap;

public class SortByPrice  implements Comparator<HashMap<String,String>> {
    private final String TAG_PRODUCT_PRICE = "PRODUCTPRICE";

    @Override
    public int compare(HashMap<String, String> stringStringHashMap, HashMap<String, String> t1) {
        // A missing key throws NullPointerException and a non-numeric value NumberFormatException,
        // which stops the sort.
        Double a = Double.parseDouble(stringStringHashMap.get(TAG_PRODUCT_PRICE).toString());
        Double b = Double.parseDouble(t1.get(TAG_PRODUCT_PRICE).toString());
        // Diminuir un - al resultat canvia l'ordre
        if(a < b){
            return -1;
        } else if(a > b){
            return 1;
        } else{
            return 0;
        }
    }
}
