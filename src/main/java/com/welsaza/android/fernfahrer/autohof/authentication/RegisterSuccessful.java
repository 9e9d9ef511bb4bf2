/*
 * Extends the login fields with user data read from the "user" key, so one object carries the
 * token, the type and the user.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterSuccessful extends LoginSuccessful {

    @SerializedName("user")
    @Expose
    public UserData userData;

}
