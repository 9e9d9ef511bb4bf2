/*
 * Keeps categories and attributes as JSON strings in the app's default SharedPreferences,
 * converting them with Gson on each read and write. Categories go through the ALL_CATEGORIES key
 * and attributes through ALL_ATTRIBUTES, and storeCategory reads the list with getCategories,
 * changes it, then writes it back through storeCategories. Selected ids are written under their
 * own keys, but the selected-id getters return an empty list. The motorway, notification, date and
 * clear methods do nothing, or return null, zero or false.
 */
package com.welsaza.android.fernfahrer.autohof.repository;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsaza.android.fernfahrer.autohof.AutohofeApplication;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Repository for storing and retrieving data.
 */

public class PreferencesRepository implements Repository
{
    /**
     * Obtained once in the constructor from the application context and reused by every read and
     * write.
     */
    private final SharedPreferences preferences;

    public PreferencesRepository(final AutohofeApplication application)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    private SharedPreferences getSharedPreferences()
    {
        return preferences;
    }

    @Override
    public void storeCategories(final List<PointOfInterestCategory> categories, boolean updateDate)
    {
        // The updateDate flag is ignored. The whole list replaces the stored string, and apply()
        // updates the in-memory preferences at once while writing to disk in the background.
        final String json = new Gson().toJson(categories);
        getSharedPreferences().edit()
                .putString(ALL_CATEGORIES, json)
                .apply();
    }

    @Override
    public void storeAttributes(final List<PointOfInterestAttribute> attributes)
    {
        final String json = new Gson().toJson(attributes);
        getSharedPreferences().edit()
                .putString(ALL_ATTRIBUTES, json)
                .apply();
    }

    @Override
    public void storeMotorway(Motorway motorway)
    {

    }

    @Override
    public void storeMotorways(List<Motorway> motorways)
    {

    }

    @Override
    public List<Motorway> getMotorways()
    {
        return null;
    }

    @Override
    public void storeNotification(Notification notification)
    {

    }

    @Override
    public void storeCategory(final PointOfInterestCategory category)
    {
        final List<PointOfInterestCategory> categories = getCategories();

        // Matching uses PointOfInterestCategory's equals. A matching entry is removed and the new
        // object is appended, so a replaced category moves to the end of the stored list.
        if(categories.contains(category))
        {
            categories.remove(category);
        }

        categories.add(category);

        storeCategories(categories, false);
    }

    @Override
    public void storeSelectedCategories(final List<Long> selectedCatIds)
    {
        final String json = new Gson().toJson(selectedCatIds);
        getSharedPreferences().edit()
                .putString(SELECTED_CATEGORIES, json)
                .apply();
    }

    @Override
    public void storeSelectedAttributes(final List<Long> selectedAttributeIds)
    {
        final String json = new Gson().toJson(selectedAttributeIds);
        getSharedPreferences().edit()
                .putString(SELECTED_ATTRIBUTES, json)
                .apply();
    }

    @Override
    public List<Notification> getNotifications()
    {
        return null;
    }

    @Override
    public long countUnreadNotifications()
    {
        return 0;
    }

    @Override
    public Notification getNotification(Long notificationId)
    {
        return null;
    }

    @Override
    public List<PointOfInterestCategory> getCategories()
    {
        // A missing key falls back to "[]", which Gson parses into an empty list, so storeCategory
        // can still add to it.
        return getList(getSharedPreferences().getString(ALL_CATEGORIES, "[]"), PointOfInterestCategory.class);
    }

    @Override
    public List<PointOfInterestAttribute> getAttributes()
    {
        return getList(getSharedPreferences().getString(ALL_ATTRIBUTES, "[]"), PointOfInterestAttribute.class);
    }

    @Override
    public void storeNotifications(List<Notification> notifications)
    {

    }

    @Override
    public List<Long> getSelectedCategoriesIds()
    {
        // Returns an empty list whatever storeSelectedCategories wrote, because the
        // SELECTED_CATEGORIES key is never read.
        return Collections.emptyList();
    }

    @Override
    public List<Long> getSelectedAttributeIds()
    {
        return Collections.emptyList();
    }

    @Override
    public boolean areAttributesLoaded()
    {
        // Tests only whether the key exists, so a stored empty list "[]" still counts as loaded.
        return getSharedPreferences().getString(ALL_ATTRIBUTES, null) != null;
    }

    @Override
    public boolean areCategoriesLoaded()
    {
        return getSharedPreferences().getString(ALL_CATEGORIES, null) != null;
    }

    @Override
    public boolean areMotorwaysLoaded()
    {
        return false;
    }

    @Override
    public void clearNotifications()
    {

    }

    @Override
    public void clearCategories()
    {

    }

    @Override
    public void clearLastCategoriesUpdateDate()
    {

    }

    @Override
    public Date getLastAttributesUpdateDate()
    {
        return null;
    }

    @Override
    public Date getLastCategoriesUpdateDate()
    {
        return null;
    }

    @Override
    public Date getLastMotorwaysUpdateDate()
    {
        return null;
    }

    @Override
    public void storeLastAttributesUpdateDate(Date updateDate)
    {

    }

    @Override
    public void storeLastNotificationsUpdateDate(Date updateDate)
    {

    }

    @Override
    public void storeLastCategoriesUpdateDate(Date updateDate)
    {

    }

    @Override
    public void storeLastMotorwaysUpdateDate(Date updateDate)
    {

    }

    @Override
    public void storeAttribute(PointOfInterestAttribute attribute)
    {

    }

    private <T> List<T> getList(final String jsonString, final Class<T> tClass)
    {
        // A parameterized TypeToken keeps the element class. With a raw List type, erasure would
        // lose T and Gson would build generic maps instead of entities.
        final Type typeOfT = TypeToken.getParameterized(List.class, tClass).getType();

        return new Gson().fromJson(jsonString, typeOfT);
    }
}
