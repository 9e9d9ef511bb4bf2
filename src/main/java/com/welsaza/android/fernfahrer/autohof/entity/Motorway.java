/*
 * Holds a motorway's id, name and deleted flag from JSON, plus a selected flag that has no JSON
 * annotation. All four fields move through Parcels, Java serialization and, through
 * MotorwayCursor, ObjectBox. The with methods set a field and return the same object for chaining,
 * and equals and hashCode use all four fields, selected included.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Motorway implements Serializable, Parcelable {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("isDeleted")
    @Expose
    private boolean isDeleted = false;

    private boolean selected = false;

    /**
     * Reads in the order writeToParcel writes: id, name, isDeleted, selected, with each boolean as
     * one byte where any non-zero value means true.
     */
    protected Motorway(Parcel in) {
        id = in.readLong();
        name = in.readString();
        isDeleted = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<Motorway> CREATOR = new Creator<Motorway>() {
        @Override
        public Motorway createFromParcel(Parcel in) {
            return new Motorway(in);
        }

        @Override
        public Motorway[] newArray(int size) {
            return new Motorway[size];
        }
    };

    private static final long serialVersionUID = -4686234402044004173L;

    public Motorway() {
    }

    /**
     * Sets all four fields at once, including the selected flag that has no JSON key.
     */
    public Motorway(long id, String name, boolean isDeleted, boolean selected) {
        super();
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns this so setters can be chained; MotorwayCursor uses setId instead to store the id it
     * gets back.
     */
    public Motorway withId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Motorway withName(String name) {
        this.name = name;
        return this;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Selected takes part in the comparison, so two copies of the same motorway that differ only
     * in selection are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Motorway motorway = (Motorway) o;

        if (id != motorway.id) return false;
        if (isDeleted != motorway.isDeleted) return false;
        if (selected != motorway.selected) return false;
        return name != null ? name.equals(motorway.name) : motorway.name == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its two halves, then mixes in the other fields
        // with 31; id 1, a null name, not deleted and selected gives 1, 31, 961, then 29792.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (isDeleted ? 1 : 0);
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Motorway{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isDeleted=" + isDeleted +
                ", selected=" + selected +
                '}';
    }
}
