/*
 * An ObjectBox entity that holds four nullable timestamps, for categories, attributes, motorways
 * and notifications, plus an id that starts at 1. In a Parcel the same fields travel as five
 * longs, with -1 marking a missing date, and Java serialization covers them as well. The static
 * format helpers and the four get...LastUpdate methods turn dates into strings through one shared
 * pattern and return null for a null date. UpdateDatesCursor persists the entity and UpdateDates_
 * describes its properties.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@Entity
public class UpdateDates implements Parcelable, Serializable{

    /**
     * The space between date and time is written as the literal %20, the URL escape for a space,
     * because % is not a pattern letter. The formatter uses the default locale and time zone, and
     * every formatting call in this class shares it.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");

    public static final Creator<UpdateDates> CREATOR = new Creator<UpdateDates>() {
        @Override
        public UpdateDates createFromParcel(Parcel in) {
            return new UpdateDates(in);
        }

        @Override
        public UpdateDates[] newArray(int size) {
            return new UpdateDates[size];
        }
    };

    @Id
    private long id = 1;

    private Date categoriesUpdateDate = null;

    private Date attributesUpdateDate = null;

    private Date motorwaysUpdateDate = null;

    private Date notificationsUpdateDate = null;

    public UpdateDates() {
    }

    public UpdateDates(long id, Date categoriesUpdateDate, Date attributesUpdateDate, Date motorwaysUpdateDate, Date notificationsUpdateDate) {
        this.id = id;
        this.categoriesUpdateDate = categoriesUpdateDate;
        this.attributesUpdateDate = attributesUpdateDate;
        this.motorwaysUpdateDate = motorwaysUpdateDate;
        this.notificationsUpdateDate = notificationsUpdateDate;
    }

    /**
     * Reads the five longs in the order writeToParcel writes them; -1 is the null marker, so a
     * date of exactly -1 ms would come back as null.
     */
    protected UpdateDates(Parcel in) {
        id = in.readLong();
        final long longCategoriesUpdateDate = in.readLong();
        categoriesUpdateDate = longCategoriesUpdateDate == -1 ? null : new Date(longCategoriesUpdateDate);
        final long longAttributesUpdateDate = in.readLong();
        attributesUpdateDate = longAttributesUpdateDate == -1 ? null : new Date(longAttributesUpdateDate);
        final long longMotorwaysUpdateDate = in.readLong();
        motorwaysUpdateDate = longMotorwaysUpdateDate == -1 ? null : new Date(longMotorwaysUpdateDate);
        final long longNotificationsUpdateDate = in.readLong();
        notificationsUpdateDate = longNotificationsUpdateDate == -1 ? null : new Date(longNotificationsUpdateDate);
    }

    /**
     * Formats the current moment with the shared pattern.
     */
    public static String getNow() {
        Date now = new Date();
        return DATE_FORMAT.format(now);
    }

    /**
     * A null date gives null; otherwise this returns the same string as the matching
     * get...LastUpdate method.
     */
    public static String format(Date then) {
        if (then == null) {
            return null;
        }
        return DATE_FORMAT.format(then);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCategoriesUpdateDate() {
        return categoriesUpdateDate;
    }

    public void setCategoriesUpdateDate(Date categoriesUpdateDate) {
        this.categoriesUpdateDate = categoriesUpdateDate;
    }

    public Date getAttributesUpdateDate() {
        return attributesUpdateDate;
    }

    public void setAttributesUpdateDate(Date attributesUpdateDate) {
        this.attributesUpdateDate = attributesUpdateDate;
    }

    public Date getMotorwaysUpdateDate() {
        return motorwaysUpdateDate;
    }

    public void setMotorwaysUpdateDate(Date motorwaysUpdateDate) {
        this.motorwaysUpdateDate = motorwaysUpdateDate;
    }

    public Date getNotificationsUpdateDate() {
        return notificationsUpdateDate;
    }

    public void setNotificationsUpdateDate(Date notificationsUpdateDate) {
        this.notificationsUpdateDate = notificationsUpdateDate;
    }

    /**
     * Same result as format(categoriesUpdateDate): the formatted date, or null when none is set.
     */
    public String getCategoryLastUpdate(){
        if(categoriesUpdateDate!=null){
           return  DATE_FORMAT.format(categoriesUpdateDate);
        }
        return null;
    }

    public String getAttributeLastUpdate(){
        if(attributesUpdateDate!=null){
            return  DATE_FORMAT.format(attributesUpdateDate);
        }
        return null;
    }

    public String getNotificationLastUpdate(){
        if(notificationsUpdateDate!=null){
            return  DATE_FORMAT.format(notificationsUpdateDate);
        }
        return null;
    }

    /**
     * Same shape as the other three getters: null when motorwaysUpdateDate is unset.
     */
    public String getMotorwayLastUpdate(){
        if(motorwaysUpdateDate!=null){
            return  DATE_FORMAT.format(motorwaysUpdateDate);
        }
        return null;
    }

    /**
     * Compares the id and all four dates, treating two nulls as equal and a null against a set
     * date as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateDates that = (UpdateDates) o;

        if (id != that.id) return false;
        if (categoriesUpdateDate != null ? !categoriesUpdateDate.equals(that.categoriesUpdateDate) : that.categoriesUpdateDate != null)
            return false;
        if (attributesUpdateDate != null ? !attributesUpdateDate.equals(that.attributesUpdateDate) : that.attributesUpdateDate != null)
            return false;
        if (motorwaysUpdateDate != null ? !motorwaysUpdateDate.equals(that.motorwaysUpdateDate) : that.motorwaysUpdateDate != null)
            return false;
        return notificationsUpdateDate != null ? notificationsUpdateDate.equals(that.notificationsUpdateDate) : that.notificationsUpdateDate == null;

    }

    @Override
    public int hashCode() {
        // XORing the upper and lower halves folds the long id into an int before the dates are
        // mixed in with the factor 31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (categoriesUpdateDate != null ? categoriesUpdateDate.hashCode() : 0);
        result = 31 * result + (attributesUpdateDate != null ? attributesUpdateDate.hashCode() : 0);
        result = 31 * result + (motorwaysUpdateDate != null ? motorwaysUpdateDate.hashCode() : 0);
        result = 31 * result + (notificationsUpdateDate != null ? notificationsUpdateDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UpdateDates{" +
                "id=" + id +
                ", categoriesUpdateDate=" + categoriesUpdateDate +
                ", attributesUpdateDate=" + attributesUpdateDate +
                ", motorwaysUpdateDate=" + motorwaysUpdateDate +
                ", notificationsUpdateDate=" + notificationsUpdateDate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the read order in the Parcel constructor: id, then categories,
        // attributes, motorways and notifications.
        dest.writeLong(id);
        // A null date is sent as -1 so the reader can tell it apart from a set one.
        dest.writeLong(categoriesUpdateDate != null ? categoriesUpdateDate.getTime() : -1);
        dest.writeLong(attributesUpdateDate != null ? attributesUpdateDate.getTime() : -1);
        dest.writeLong(motorwaysUpdateDate != null ? motorwaysUpdateDate.getTime() : -1);
        dest.writeLong(notificationsUpdateDate != null ? notificationsUpdateDate.getTime() : -1);
    }
}
