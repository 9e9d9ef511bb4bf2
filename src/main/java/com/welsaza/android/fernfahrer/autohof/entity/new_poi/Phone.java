/*
 * A phone number split into country code, prefix and line number, which Gson writes as three
 * separate JSON strings.
 */
package com.welsaza.android.fernfahrer.autohof.entity.new_poi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Phone {

    @SerializedName("countryCode")
    @Expose
    public String countryCode;

    @SerializedName("prefix")
    @Expose
    public String prefix;

    @SerializedName("lineNumber")
    @Expose
    public String lineNumber;
}
