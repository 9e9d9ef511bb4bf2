/*
 * Specializes the maps-utils ClusterManager to MarkerClusterItem and adds no behavior beyond
 * passing the context and map to the parent.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui.cluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

public class AuthohofeClusterManager extends ClusterManager<MarkerClusterItem> {

    public AuthohofeClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }
}
