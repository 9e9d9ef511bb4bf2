/*
 * Holds a single username, set through the constructor.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

public class PasswordReset {

    public String username;

    public PasswordReset(String username) {
        this.username = username;
    }

}
