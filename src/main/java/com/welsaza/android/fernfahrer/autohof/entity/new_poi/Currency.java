/*
 * A currency from the server's list; Gson fills its id and its name.
 */
package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Currency {

    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("name")
    @Expose
    public String name;
}
