package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification from the server, stored through ObjectBox. ObjectBox builds it with the
 * all-properties constructor, in the order of the model. The read flag is kept only on the device.
 */
public class Notification {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("lead")
    @Expose
    private String lead;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("image")
    @Expose
    private String image;

    private boolean read = false;

    public Notification(long id, String title, String lead, String text, String image, boolean read) {
        this.id = id;
        this.title = title;
        this.lead = lead;
        this.text = text;
        this.image = image;
        this.read = read;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getLead() {
        return lead;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
