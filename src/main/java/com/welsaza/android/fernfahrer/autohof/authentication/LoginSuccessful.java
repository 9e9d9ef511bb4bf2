/*
 * Gson-mapped login response holding a token string and a type string. Either stays null if its
 * key is absent.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginSuccessful {

    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("type")
    @Expose
    public String type;

}
