/*
 * Callback that receives a JSON array for a dialog to show.
 */
package torrotro.combustible.utils;

import org.json.JSONArray;

public interface DialogFormInterface {
    void ShowDialog(JSONArray farms);
}
