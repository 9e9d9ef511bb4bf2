package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Value;

/**
 * A feature of a category as the add and edit form sets it: the server lists a category's
 * features in this shape, and the form sends them back with their values.
 */
public class Attribute {

    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("value")
    @Expose
    public Value value = new Value();
}
