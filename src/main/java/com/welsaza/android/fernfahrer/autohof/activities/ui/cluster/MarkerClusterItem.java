/*
 * Wraps a PointOfInterest as a cluster item, copying its coordinates once at construction. Title
 * and snippet are always null.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;

public class MarkerClusterItem implements ClusterItem {
    private final PointOfInterest mPointOfInterest;
    private double mLat;
    private double mLon;

    /**
     * The POI and its location must be non-null. Later changes to the POI's location do not move
     * this item.
     */
    public MarkerClusterItem(PointOfInterest pointOfInterest) {
        mPointOfInterest = pointOfInterest;
        mLat = pointOfInterest.getLocation().getLat();
        mLon = pointOfInterest.getLocation().getLon();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(mLat, mLon);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public PointOfInterest getPointOfInterest() {
        return mPointOfInterest;
    }
}
