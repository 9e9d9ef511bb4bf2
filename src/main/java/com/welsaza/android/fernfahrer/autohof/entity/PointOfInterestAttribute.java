package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A POI feature from the server, stored through ObjectBox, which creates it with the no-argument
 * constructor and sets the fields by name. The selected flag is kept only on the device.
 */
public class PointOfInterestAttribute {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("isDeleted")
    @Expose
    private boolean isDeleted = false;

    @SerializedName("name")
    @Expose
    private String name;

    private boolean selected = false;

    public PointOfInterestAttribute() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
