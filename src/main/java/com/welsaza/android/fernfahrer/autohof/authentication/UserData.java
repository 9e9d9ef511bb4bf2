/*
 * Gson maps each public field to the JSON key of the same name, both when the profile comes from
 * the server and when it is sent back. A key missing from the JSON leaves its field null.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile, as the server sends and takes it.
 */
public class UserData {

    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("firstName")
    @Expose
    public String firstName;
    @SerializedName("lastName")
    @Expose
    public String lastName;
    @SerializedName("phoneNumber")
    @Expose
    public String phoneNumber;
    @SerializedName("coverImage")
    @Expose
    public String coverImage;
    @SerializedName("profilePicture")
    @Expose
    public String profilePicture;

}
