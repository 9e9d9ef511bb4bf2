/*
 * Pairs a device identifier with a list of PoiUserRating entries; the constructor and setters keep
 * the given references as they are, so the caller's list is shared rather than copied.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import java.util.ArrayList;

public class RatePoi {

    String device_id;
    ArrayList<PoiUserRating>  ratings;


    public RatePoi(String device_id, ArrayList<PoiUserRating> ratings){

        this.device_id = device_id;
        this.ratings = ratings;

    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public ArrayList<PoiUserRating> getRatings() {
        return ratings;
    }

    public void setRatings(ArrayList<PoiUserRating> ratings) {
        this.ratings = ratings;
    }
}
