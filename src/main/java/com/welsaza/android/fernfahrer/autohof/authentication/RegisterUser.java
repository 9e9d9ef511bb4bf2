/*
 * Plain holder of five account fields, each assigned directly.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

public class RegisterUser {

    public String email;
    public String firstName;
    public String lastName;
    public String password;
    public String username;

}
