/*
 * Holds two strings, from and until, set from JSON or by its setters, and carries them between
 * Android components as a Parcel or through Java serialization. openHours joins both into one
 * string, and equals and hashCode compare both fields with nulls allowed.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DayOfWeek implements Serializable, Parcelable {

    @SerializedName("from")
    @Expose
    private String from;

    @SerializedName("until")
    @Expose
    private String until;

    private static final long serialVersionUID = 2734987180207872750L;

    public DayOfWeek() {
    }

    /**
     * Reads from, then until, the same order writeToParcel writes them; changing one side alone
     * would swap the fields.
     */
    protected DayOfWeek(Parcel in) {
        from = in.readString();
        until = in.readString();
    }

    /**
     * Android rebuilds parceled objects through this static CREATOR field; newArray only allocates
     * an empty array of the given size.
     */
    public static final Creator<DayOfWeek> CREATOR = new Creator<DayOfWeek>() {
        @Override
        public DayOfWeek createFromParcel(Parcel in) {
            return new DayOfWeek(in);
        }

        @Override
        public DayOfWeek[] newArray(int size) {
            return new DayOfWeek[size];
        }
    };

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Sets from and returns this, so calls can be chained, e.g. new
     * DayOfWeek().withFrom(a).withUntil(b).
     */
    public DayOfWeek withFrom(String from) {
        this.from = from;
        return this;
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public DayOfWeek withUntil(String until) {
        this.until = until;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(from);
        dest.writeString(until);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DayOfWeek that = (DayOfWeek) o;

        // Null-safe: two nulls compare equal, but a null and a non-null value do not.
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        return until != null ? until.equals(that.until) : that.until == null;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, so an object with both fields null hashes to 0, which fits equals
        // treating such objects as equal.
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (until != null ? until.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DayOfWeek{" +
                "from='" + from + '\'' +
                ", until='" + until + '\'' +
                '}';
    }

    /**
     * Joins the two strings with " : ", so 08:00 and 20:00 give 08:00 : 20:00; a null field is
     * written as null.
     */
    public String openHours() {
        return from + " : " + until;
    }
}
