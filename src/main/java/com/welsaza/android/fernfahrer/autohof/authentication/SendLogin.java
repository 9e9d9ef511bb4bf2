/*
 * Pairs a username and a password, both set through the constructor and left publicly mutable.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

public class SendLogin {

    public String username;
    public String password;

    public SendLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
