/*
 * Keeps the login token and the user's profile in one private preferences file, so any screen can
 * read them back without a new network call. The login and profile saves write separate groups of
 * keys. Each reader falls back to null or false when its key is missing, and a sign-out clears the
 * whole file. Writes go through apply(), so new values can be read at once, while the disk write
 * happens later in the background.
 */
package com.welsaza.android.fernfahrer.autohof.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsaza.android.fernfahrer.autohof.authentication.LoginSuccessful;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;

public class SharedPreferencesUtil {

    /**
     * Every method uses this one file name, so signOutUserAsync removes the token keys and the
     * profile keys together.
     */
    private static final String SP_APPLICATION = "sp_application";

    private static final String SP_USERNAME = "sp_username";
    private static final String SP_EMAIL = "sp_email";
    private static final String SP_FIRST_NAME = "sp_first_name";
    private static final String SP_LAST_NAME = "sp_last_name";
    private static final String SP_PHONE_NUMBER = "sp_phone_number";
    private static final String SP_COVER_IMAGE = "sp_cover_image";
    private static final String SP_PROFILE_PICTURE = "sp_profile_picture";

    private static final String SP_SIGN_IN_WAS_SUCCESSFUL = "sp_sign_in_was_successful";
    private static final String SP_ACCESS_TOKEN = "sp_access_token";
    private static final String SP_ACCESS_TOKEN_TYPE = "sp_access_token_type";

    /**
     * The token type, the token and the signed-in flag go in one edit, so they are committed
     * together. Because of apply(), isSignedInSuccessfully returns true right after this call,
     * even before the disk write ends.
     */
    public static void saveSuccessfulLoginResponseAsync(final Context context, final LoginSuccessful loginSuccessful) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE).edit();
        editor.putString(SP_ACCESS_TOKEN_TYPE, loginSuccessful.type);
        editor.putString(SP_ACCESS_TOKEN, loginSuccessful.token);
        editor.putBoolean(SP_SIGN_IN_WAS_SUCCESSFUL, true);
        editor.apply();
    }

    /**
     * A null field passed to putString removes that key, so a null first or last name, username or
     * email makes getUserData return null afterwards.
     */
    public static void saveUserDataAsync(final Context context, final UserData info) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE).edit();
        editor.putString(SP_EMAIL, info.email);
        editor.putString(SP_USERNAME, info.username);
        editor.putString(SP_FIRST_NAME, info.firstName);
        editor.putString(SP_LAST_NAME, info.lastName);
        editor.putString(SP_PHONE_NUMBER, info.phoneNumber);
        editor.putString(SP_COVER_IMAGE, info.coverImage);
        editor.putString(SP_PROFILE_PICTURE, info.profilePicture);
        editor.apply();
    }

    /**
     * Returns false if no login was ever saved, or after signOutUserAsync has cleared the file.
     */
    public static boolean isSignedInSuccessfully(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE);
        return preferences.getBoolean(SP_SIGN_IN_WAS_SUCCESSFUL, false);
    }

    public static void signOutUserAsync(final Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE).edit();
        // clear() drops every key in the file, including the profile fields that saveUserDataAsync
        // wrote.
        editor.clear().apply();
    }

    public static String getAccessToken(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE);
        // Returns null before any login is saved or after sign-out. Callers must handle that case.
        return preferences.getString(SP_ACCESS_TOKEN, null);
    }

    public static UserData getUserData(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE);
        String email = preferences.getString(SP_EMAIL, null);
        String username = preferences.getString(SP_USERNAME, null);
        String firstName = preferences.getString(SP_FIRST_NAME, null);
        String lastName = preferences.getString(SP_LAST_NAME, null);
        // Email, username and both names are required, and a missing one gives no UserData at all.
        // For example, a profile saved with a null lastName reads back as null.
        if (firstName == null || lastName == null || username == null || email == null) {
            return null;
        }
        UserData userInfo = new UserData();
        userInfo.email = email;
        userInfo.username = username;
        userInfo.firstName = firstName;
        userInfo.lastName = lastName;
        // These three fields are optional and may stay null in the returned object.
        userInfo.phoneNumber = preferences.getString(SP_PHONE_NUMBER, null);
        userInfo.coverImage = preferences.getString(SP_COVER_IMAGE, null);
        userInfo.profilePicture = preferences.getString(SP_PROFILE_PICTURE, null);
        return userInfo;
    }

    /**
     * Replaces only the token. The token type and the signed-in flag stay as they were, so calling
     * this alone does not mark the user as signed in.
     */
    public static void updateAccessTokenAsync(final String accessToken, final Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_APPLICATION, Context.MODE_PRIVATE).edit();
        editor.putString(SP_ACCESS_TOKEN, accessToken);
        editor.apply();
    }
}
