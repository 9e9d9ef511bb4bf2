/*
 * Holds one OpeningHour per weekday, which Gson fills from and writes to the JSON keys monday
 * through sunday. Each day getter turns its day into display text through the shared format
 * method. The fields start as empty OpeningHour objects, so a form can set from and until
 * directly, and getToday picks the current weekday's getter.
 */
package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * A week of opening hours. The day getters give "closed" for 00:00 to 00:00, null when the hours
 * are unknown, else "from - until".
 */
public class OpeningHours {

    private static final String CLOSED = "closed";
    private static final String MIDNIGHT = "00:00";

    @SerializedName("monday")
    @Expose
    public OpeningHour monday = new OpeningHour();

    @SerializedName("tuesday")
    @Expose
    public OpeningHour tuesday = new OpeningHour();

    @SerializedName("wednesday")
    @Expose
    public OpeningHour wednesday = new OpeningHour();

    @SerializedName("thursday")
    @Expose
    public OpeningHour thursday = new OpeningHour();

    @SerializedName("friday")
    @Expose
    public OpeningHour friday = new OpeningHour();

    @SerializedName("saturday")
    @Expose
    public OpeningHour saturday = new OpeningHour();

    @SerializedName("sunday")
    @Expose
    public OpeningHour sunday = new OpeningHour();

    public String getMonday() {
        return format(monday);
    }

    public String getTuesday() {
        return format(tuesday);
    }

    public String getWednesday() {
        return format(wednesday);
    }

    public String getThursday() {
        return format(thursday);
    }

    public String getFriday() {
        return format(friday);
    }

    public String getSaturday() {
        return format(saturday);
    }

    public String getSunday() {
        return format(sunday);
    }

    /**
     * Calendar.getInstance uses the device's default time zone. DAY_OF_WEEK always gives one of
     * the seven constants, so only Sunday reaches the default branch.
     */
    public String getToday() {
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return getMonday();
            case Calendar.TUESDAY:
                return getTuesday();
            case Calendar.WEDNESDAY:
                return getWednesday();
            case Calendar.THURSDAY:
                return getThursday();
            case Calendar.FRIDAY:
                return getFriday();
            case Calendar.SATURDAY:
                return getSaturday();
            default:
                return getSunday();
        }
    }

    /**
     * Example: 08:00 and 18:00 give "08:00 - 18:00", 00:00 and 00:00 give "closed", and a null
     * from or until gives null. Times are neither checked nor reformatted, so 00:00 to 18:00 shows
     * as "00:00 - 18:00".
     */
    private static String format(OpeningHour day) {
        if (day == null || day.from == null || day.until == null) {
            return null;
        }
        if (MIDNIGHT.equals(day.from) && MIDNIGHT.equals(day.until)) {
            return CLOSED;
        }
        return day.from + " - " + day.until;
    }
}
