/*
 * Holds one password string, set through the constructor.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

public class UpdatePassword {

    public String password;

    public UpdatePassword(String password) {
        this.password = password;
    }
}
