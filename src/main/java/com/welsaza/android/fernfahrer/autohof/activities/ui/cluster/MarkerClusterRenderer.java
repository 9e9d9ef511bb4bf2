package com.welsaza.android.fernfahrer.autohof.activities.ui.cluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * This class renders every cluster as a cluster, even one holding a single item.
 *
 * @param <T> the type of the cluster items.
 */
public class MarkerClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public MarkerClusterRenderer(final Context context, final GoogleMap map, final ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Every cluster has at least one item, so even single items are drawn as clusters.
        return cluster.getSize() >= 1;
    }
}
