package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The number of notifications published since a given time.
 */
public class NotificationCount {

    @SerializedName("count")
    @Expose
    private int count;

    public int getCount() {
        return count;
    }
}
