/*
 * Orders place maps by ascending "txtNavKm", read as a double, for RecyclerNavAdapter's distance
 * mode; e.g. 1.2 sorts before 3.0.
 */
package torrotro.combustible.utils;

import java.util.Comparator;
import java.util.HashMap;

public class SortByType  implements Comparator<HashMap<String,String>> {

    @Override
    public int compare(HashMap<String, String> stringStringHashMap, HashMap<String, String> t1) {
        // A missing or non-numeric value throws and stops the sort.
        Double a = Double.parseDouble(stringStringHashMap.get("txtNavKm").toString());
        Double b = Double.parseDouble(t1.get("txtNavKm").toString());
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
