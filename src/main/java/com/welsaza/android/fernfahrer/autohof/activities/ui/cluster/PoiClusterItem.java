/*
 * Adapts a PointOfInterest to a cluster item, reading its position, name and company from it on
 * every call, so they follow the POI's current state.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;

public class PoiClusterItem implements ClusterItem {
    private final PointOfInterest pointOfInterest;

    /**
     * Null is not checked here; every getter would then throw a NullPointerException.
     */
    public PoiClusterItem(final PointOfInterest pointOfInterest) {
        this.pointOfInterest = pointOfInterest;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(this.pointOfInterest.getLocation().getLat(), this.pointOfInterest.getLocation().getLon());
    }

    @Override
    public String getTitle() {
        return this.pointOfInterest.getName();
    }

    @Override
    public String getSnippet() {
        return this.pointOfInterest.getCompany();
    }
}
