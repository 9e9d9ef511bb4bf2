/*
 * Gson writes this object as the JSON body when a point of interest is created or updated. phone
 * and openingHours start as empty objects, so the form can set their fields directly without
 * creating them first.
 */
package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welsaza.android.fernfahrer.autohof.entity.Attribute;

import java.util.List;

/**
 * The body of a new or changed point of interest, as the add and edit form fills it.
 */
public class AddPoi {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("location")
    @Expose
    public Location location;

    @SerializedName("address")
    @Expose
    public String address;

    @SerializedName("zip")
    @Expose
    public String zip;

    @SerializedName("city")
    @Expose
    public String city;

    /**
     * The boxed country, motorway and mainCategory fields stay null until a choice is made. By
     * default Gson leaves null fields out of the body.
     */
    @SerializedName("country")
    @Expose
    public Integer country;

    @SerializedName("motorway")
    @Expose
    public Long motorway;

    @SerializedName("motorwayExit")
    @Expose
    public String motorwayExit;

    @SerializedName("company")
    @Expose
    public String company;

    @SerializedName("contactPerson")
    @Expose
    public String contactPerson;

    @SerializedName("phone")
    @Expose
    public Phone phone = new Phone();

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("website")
    @Expose
    public String website;

    @SerializedName("openingHours")
    @Expose
    public OpeningHours openingHours = new OpeningHours();

    @SerializedName("mainCategory")
    @Expose
    public Long mainCategory;

    /**
     * Each Attribute carries its own value object, so the values chosen for a category's features
     * travel inside this list.
     */
    @SerializedName("attributes")
    @Expose
    public List<Attribute> attributes;

    @SerializedName("description")
    @Expose
    public String description;

    /**
     * Being a primitive, markAsClosed is always written, as false unless it is set.
     */
    @SerializedName("markAsClosed")
    @Expose
    public boolean markAsClosed;
}
