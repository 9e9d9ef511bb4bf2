package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One day's opening hours as "HH:mm" times; 00:00 to 00:00 means closed, nulls mean unknown.
 */
public class OpeningHour {

    @SerializedName("from")
    @Expose
    public String from;

    @SerializedName("until")
    @Expose
    public String until;
}
