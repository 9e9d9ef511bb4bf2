/*
 * Gson-mapped error body: a top-level message plus an Errors object of message lists for each
 * field.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthenticationErrors {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("errors")
    @Expose
    public Errors errors;

}
