/*
 * Renders individual map cluster items so that each marker takes its visibility and icon from the
 * item itself. Cluster markers keep the default look.
 */
package torrotro.combustible.models;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Set;

public class MyClusterRendered extends DefaultClusterRenderer<MyItem> {

    public MyClusterRendered(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // Runs before the marker exists, so the item's visibility flag and icon are set on the
        // options the marker is built from.
        markerOptions.visible(item.isVisible()).icon(item.getIcon());
    }

    @Override
    protected void onClusterItemRendered(MyItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        // Sets visibility again on the live marker, so the marker matches the item's flag after
        // rendering.
        marker.setVisible(clusterItem.isVisible());
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<MyItem>> clusters) {
        // Only delegates; clustering behaviour is unchanged.
        super.onClustersChanged(clusters);
    }

    @Override
    protected void onClusterRendered(Cluster<MyItem> cluster, Marker marker) {
        // Cluster (group) markers keep the default rendering.
        super.onClusterRendered(cluster, marker);
    }
}
