/*
 * Callback that hands a clicked item's position to its listener.
 */
package torrotro.combustible.utils;

public interface CheckListener {
    public void onItemClick(int pos);
}
