/*
 * Carries a rating category's id, name and rating from JSON through Gson, and into and out of a
 * Parcel through writeToParcel and CREATOR. It is also Serializable, so it can go wherever either
 * form is accepted.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One rating category: the categories a POI category can be rated in, and in a POI's ratings the
 * average rating given in it.
 */
public class RatingCategory implements Serializable, Parcelable {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("rating")
    @Expose
    private float rating;

    /**
     * Reads id, name and rating in the order writeToParcel writes them (long, string, float).
     * Changing one side without the other misreads the parcel.
     */
    protected RatingCategory(Parcel in) {
        id = in.readLong();
        name = in.readString();
        rating = in.readFloat();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel, and it goes through the
     * parcel constructor above.
     */
    public static final Creator<RatingCategory> CREATOR = new Creator<RatingCategory>() {
        @Override
        public RatingCategory createFromParcel(Parcel in) {
            return new RatingCategory(in);
        }

        @Override
        public RatingCategory[] newArray(int size) {
            return new RatingCategory[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getRating() {
        return rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeFloat(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
