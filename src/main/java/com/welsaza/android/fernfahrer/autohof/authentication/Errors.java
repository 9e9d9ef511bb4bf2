/*
 * Gson-mapped set of validation message lists from an error response, one list per input field
 * key, including dotted keys such as "location.lat". A key missing from the JSON leaves its field
 * null. getErrorMessages flattens every list that is present into one new list, in the fixed order
 * of the fields.
 */
package com.welsaza.android.fernfahrer.autohof.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Errors {

    @SerializedName("username")
    @Expose
    public List<String> username = null;
    @SerializedName("password")
    @Expose
    public List<String> password = null;
    @SerializedName("login")
    @Expose
    public List<String> login = null;
    @SerializedName("firstName")
    @Expose
    public List<String> firstName = null;
    @SerializedName("lastName")
    @Expose
    public List<String> lastName = null;
    @SerializedName("email")
    @Expose
    public List<String> email = null;
    @SerializedName("phoneNumber")
    @Expose
    public List<String> phoneNumber = null;
    @SerializedName("currentPassword")
    @Expose
    public List<String> currentPassword = null;
    @SerializedName("newPassword")
    @Expose
    public List<String> newPassword = null;
    @SerializedName("name")
    @Expose
    public List<String> name = null;
    /**
     * Gson treats a dotted name as one literal key, so this matches a "location.lat" key and not a
     * nested location object.
     */
    @SerializedName("location.lat")
    @Expose
    public List<String> lat = null;
    @SerializedName("location.lon")
    @Expose
    public List<String> lon = null;
    @SerializedName("country")
    @Expose
    public List<String> country = null;
    @SerializedName("city")
    @Expose
    public List<String> city = null;
    @SerializedName("zip")
    @Expose
    public List<String> zip = null;
    @SerializedName("address")
    @Expose
    public List<String> address = null;
    @SerializedName("mainCategory")
    @Expose
    public List<String> mainCategory = null;
    @SerializedName("motorway")
    @Expose
    public List<String> motorway = null;
    @SerializedName("motorwayExit")
    @Expose
    public List<String> motorwayExit = null;
    @SerializedName("company")
    @Expose
    public List<String> company = null;
    @SerializedName("contactPerson")
    @Expose
    public List<String> contactPerson = null;
    /**
     * These three phone keys are literal dotted names, like the location keys above.
     */
    @SerializedName("phone.lineNumber")
    @Expose
    public List<String> lineNumber = null;
    @SerializedName("phone.countryCode")
    @Expose
    public List<String> countryCode = null;
    @SerializedName("phone.prefix")
    @Expose
    public List<String> phonePrefix = null;
    @SerializedName("website")
    @Expose
    public List<String> website = null;
    /**
     * openingHours and the seven day keys below are separate entries, and messages under any of
     * them are collected.
     */
    @SerializedName("openingHours")
    @Expose
    public List<String> openingHours = null;
    @SerializedName("openingHours.monday")
    @Expose
    public List<String> monday = null;
    @SerializedName("openingHours.tuesday")
    @Expose
    public List<String> tuesday = null;
    @SerializedName("openingHours.wednesday")
    @Expose
    public List<String> wednesday = null;
    @SerializedName("openingHours.thursday")
    @Expose
    public List<String> thursday = null;
    @SerializedName("openingHours.friday")
    @Expose
    public List<String> friday = null;
    @SerializedName("openingHours.saturday")
    @Expose
    public List<String> saturday = null;
    @SerializedName("openingHours.sunday")
    @Expose
    public List<String> sunday = null;

    /**
     * Gathers messages reported under the "attributes" key.
     */
    @SerializedName("attributes")
    @Expose
    public List<String> attributes = null;

    /**
     * Collect all the error messages into a {@link ArrayList}
     *
     * @return list of error messages
     */
    public ArrayList<String> getErrorMessages() {
        // A new list is built on each call, so callers can change it freely. The output order
        // follows the checks below, not the JSON order. For example, username ["taken"] and email
        // ["invalid"] give ["taken", "invalid"]. Duplicates are kept, and when no field is set the
        // result is empty rather than null.
        ArrayList<String> errorMessages = new ArrayList<>();
        // The null checks skip keys that were absent from the response, while an empty list
        // present in the response adds nothing.
        if (username != null) {
            errorMessages.addAll(username);
        }
        if (password != null) {
            errorMessages.addAll(password);
        }
        if (login != null) {
            errorMessages.addAll(login);
        }
        if (firstName != null) {
            errorMessages.addAll(firstName);
        }
        if (lastName != null) {
            errorMessages.addAll(lastName);
        }
        if (email != null) {
            errorMessages.addAll(email);
        }
        if (phoneNumber != null) {
            errorMessages.addAll(phoneNumber);
        }
        if (currentPassword != null) {
            errorMessages.addAll(currentPassword);
        }
        if (newPassword != null) {
            errorMessages.addAll(newPassword);
        }
        if (name != null) {
            errorMessages.addAll(name);
        }
        if (lat != null) {
            errorMessages.addAll(lat);
        }
        if (lon != null) {
            errorMessages.addAll(lon);
        }
        if (country != null) {
            errorMessages.addAll(country);
        }
        if (city != null) {
            errorMessages.addAll(city);
        }
        if (zip != null) {
            errorMessages.addAll(zip);
        }
        if (address != null) {
            errorMessages.addAll(address);
        }
        if (mainCategory != null) {
            errorMessages.addAll(mainCategory);
        }
        if (motorway != null) {
            errorMessages.addAll(motorway);
        }
        if (motorwayExit != null) {
            errorMessages.addAll(motorwayExit);
        }
        if (company != null) {
            errorMessages.addAll(company);
        }
        if (contactPerson != null) {
            errorMessages.addAll(contactPerson);
        }
        if (lineNumber != null) {
            errorMessages.addAll(lineNumber);
        }
        if (countryCode != null) {
            errorMessages.addAll(countryCode);
        }
        if (phonePrefix != null) {
            errorMessages.addAll(phonePrefix);
        }
        if (website != null) {
            errorMessages.addAll(website);
        }
        if (openingHours != null) {
            errorMessages.addAll(openingHours);
        }
        if (monday != null) {
            errorMessages.addAll(monday);
        }
        if (tuesday != null) {
            errorMessages.addAll(tuesday);
        }
        if (wednesday != null) {
            errorMessages.addAll(wednesday);
        }
        if (thursday != null) {
            errorMessages.addAll(thursday);
        }
        if (friday != null) {
            errorMessages.addAll(friday);
        }
        if (saturday != null) {
            errorMessages.addAll(saturday);
        }
        if (sunday != null) {
            errorMessages.addAll(sunday);
        }
        if (attributes != null) {
            errorMessages.addAll(attributes);
        }

        return errorMessages;
    }
}
