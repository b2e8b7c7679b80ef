/*
 * Holds one map item: position, title, snippet and icon are fixed when it is built, and only the
 * visible flag can change later. The three overridden getters are the values the clustering
 * library asks a ClusterItem for.
 */
package torrotro.combustible.models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A gas station on the tracking map, clustered by ClusterManager and drawn by MyClusterRendered
 * with its own icon and visibility. The snippet holds "address::islands::pumps::photo::banks".
 */
public class MyItem implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    /**
     * The only mutable field; setVisible can change it after the item is built.
     */
    private boolean visible;

    public MyItem(Double lat, Double lon, String title, String snippet, BitmapDescriptor icon, boolean visible) {
        // lat and lon are unboxed here, so a null Double throws at construction.
        this.position = new LatLng(lat, lon);
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
        this.visible = visible;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
