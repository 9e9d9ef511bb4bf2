/*
 * Holds an aggregate rating: a double total, an int count and a list of RatingCategory. It can be
 * read by Gson through the annotated names, by Java serialization and from a Parcel. Equality,
 * hashing and toString look only at total and categories, never at count.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rating travels by Gson, Java serialization and Parcel; each path carries total, count and
 * categories.
 */
public class Rating implements Serializable, Parcelable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled with
     * compatible field changes.
     */
    private final static long serialVersionUID = 7401914280937262306L;
    @SerializedName("total")
    @Expose
    private double total;
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("categories")
    @Expose
    private List<RatingCategory> categories = new ArrayList<RatingCategory>();

    public Rating() {
    }

    /**
     * 
     * @return
     *     The total
     */
    public double getTotal() {
        return total;
    }

    /**
     * 
     * @param total
     *     The total
     */
    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Takes a long, widens it to double and returns this for chaining; a total of 4 is stored as
     * 4.0.
     */
    public Rating withTotal(long total) {
        this.total = total;
        return this;
    }

    /**
     * 
     * @return
     *     The count
     */
    public int getCount() {
        return count;
    }

    /**
     * 
     * @param count
     *     The count
     */
    public void setCount(int count) {
        this.count = count;
    }


    public List<RatingCategory> getCategories() {
        return categories;
    }


    public void setCategories(List<RatingCategory> categories) {
        this.categories = categories;
    }

    public Rating withCategories(List<RatingCategory> categories) {
        this.categories = categories;
        return this;
    }

    @Override
    public String toString() {
        return "Rating{" +
                "total=" + total +
                ", categories=" + categories +
                '}';
    }

    // PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads total, count and categories, in the order writeToParcel writes them.
     */
    protected Rating(Parcel in) {
        total = in.readDouble();
        count = in.readInt();
        // createTypedArrayList rebuilds each element with RatingCategory.CREATOR and returns null
        // when a null list was written.
        categories = in.createTypedArrayList(RatingCategory.CREATOR);


    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(total);
        dest.writeInt(count);
        // Reading order must match the constructor: total first, then count, then the list.
        dest.writeTypedList(categories);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };

    /**
     * Two ratings with the same total and categories are equal even if their counts differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Rating rating = (Rating) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-based hash below.
        if (Double.compare(rating.total, total) != 0) return false;
        return categories != null ? categories.equals(rating.categories) : rating.categories == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(total);
        // Folds the 64 bits of total into an int by XORing the upper half onto the lower half.
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        return result;
    }
}
