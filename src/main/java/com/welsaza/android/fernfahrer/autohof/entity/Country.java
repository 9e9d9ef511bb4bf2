/*
 * Holds a country's id, code and name read from the JSON keys of the same names;
 * createEmptyCountry returns an object with id -1 and empty code and name, so all of its fields
 * are set.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("name")
    @Expose
    public String name;

    public static Country createEmptyCountry() {
        Country country = new Country();
        country.id = -1;
        country.code = "";
        country.name = "";

        return country;
    }
}
