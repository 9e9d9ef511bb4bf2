/*
 * Declares the storage operations the app uses for point-of-interest categories and attributes,
 * motorways, notifications, selection ids and per-kind refresh dates. ObjectBoxRepository and
 * PreferencesRepository both implement it, and they differ in what they persist and in what they
 * return when nothing is stored.
 */
package com.welsaza.android.fernfahrer.autohof.repository;

import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;

import java.util.Date;
import java.util.List;

/**
 * Repository interface for storing and retrieving data.
 */

public interface Repository
{
    /**
     * Preference keys under which PreferencesRepository keeps JSON lists; changing a value leaves
     * data saved under the old key unreachable.
     */
    String SELECTED_CATEGORIES = "selected categories";
    String ALL_CATEGORIES = "all categories";
    String SELECTED_ATTRIBUTES = "selected attributes";
    String ALL_ATTRIBUTES = "all attributes";

    void storeCategory(final PointOfInterestCategory category);

    /**
     * updateDate decides whether a save also stamps the categories refresh date; the preferences
     * implementation ignores it.
     */
    void storeCategories(final List<PointOfInterestCategory> categories, boolean updateDate);

    List<PointOfInterestCategory> getCategories();

    void storeSelectedCategories(final List<Long> selectedCatIds);

    /**
     * The implementations differ when nothing is selected: ObjectBoxRepository returns null and
     * PreferencesRepository returns an empty list.
     */
    List<Long> getSelectedCategoriesIds();

    List<PointOfInterestAttribute> getAttributes();

    void storeAttributes(final List<PointOfInterestAttribute> attributes);

    void storeAttribute(final PointOfInterestAttribute attribute);

    List<Long> getSelectedAttributeIds();

    void storeSelectedAttributes(final List<Long> selectedAttributeIds);

    void storeMotorway(final Motorway motorway);

    void storeMotorways(final List<Motorway> motorways);

    List<Motorway> getMotorways();

    void storeNotification(final Notification notification);

    List<Notification> getNotifications();

    void storeNotifications(final List<Notification> notification);

    long countUnreadNotifications();

    Notification getNotification(Long notificationId);

    boolean areAttributesLoaded();

    boolean areCategoriesLoaded();

    boolean areMotorwaysLoaded();

    void clearNotifications();

    void clearCategories();

    void clearLastCategoriesUpdateDate();

    Date getLastAttributesUpdateDate();

    Date getLastCategoriesUpdateDate();

    Date getLastMotorwaysUpdateDate();

    void storeLastAttributesUpdateDate(Date updateDate);

    void storeLastNotificationsUpdateDate(Date updateDate);

    void storeLastCategoriesUpdateDate(Date updateDate);

    void storeLastMotorwaysUpdateDate(Date updateDate);
}
