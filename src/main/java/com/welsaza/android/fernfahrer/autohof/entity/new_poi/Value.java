package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The value set for one feature: yes, no or maybe, a price with its currency id, or a quantity.
 */
public class Value {

    @SerializedName("price")
    @Expose
    public String price;

    @SerializedName("selected")
    @Expose
    public String selected;

    @SerializedName("quantity")
    @Expose
    public String quantity;

    @SerializedName("currency")
    @Expose
    public long currency;
}
