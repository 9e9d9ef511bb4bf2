/*
 * A position that Gson writes as lat and lon in a new or changed point's body.
 */
package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("lat")
    @Expose
    public double lat;

    @SerializedName("lon")
    @Expose
    public double lon;

    public Location(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
