/*
 * Stores point-of-interest categories and attributes, motorways, notifications and their refresh
 * times in an ObjectBox store, using one Box per entity type opened in the constructor. Bulk store
 * methods return early on an empty list; otherwise they put the batch and may record the current
 * time in the UpdateDates row with id 1, which every date getter and setter reads or creates. The
 * category, attribute and motorway queries leave out rows flagged isDeleted and apply a fixed
 * order, and getCategories rebuilds a two-level tree from parent and child rows. The selection
 * store methods do nothing; selected categories are read back from each entity's selected flag.
 */
package com.welsaza.android.fernfahrer.autohof.repository;

import android.util.ArrayMap;

import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway_;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.Notification_;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute_;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory_;
import com.welsaza.android.fernfahrer.autohof.entity.UpdateDates;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectBoxRepository implements Repository
{
    /**
     * Holds one UpdateDates row, always addressed by id 1, with the last refresh time for each
     * kind of data.
     */
    private final Box<UpdateDates> datesBox;
    private final Box<PointOfInterestCategory> categoryBox;
    private final Box<PointOfInterestAttribute> attributeBox;
    private final Box<Motorway> motorwayBox;
    private final Box<Notification> notificationsBox;

    public ObjectBoxRepository()
    {
        // Every Box comes from the BoxStore returned by ObjectBox.get(), so all five read and
        // write the same store.
        BoxStore boxStore =ObjectBox.get();
        categoryBox = boxStore.boxFor(PointOfInterestCategory.class);
        motorwayBox = boxStore.boxFor(Motorway.class);
        attributeBox = boxStore.boxFor(PointOfInterestAttribute.class);
        datesBox = boxStore.boxFor(UpdateDates.class);
        notificationsBox = boxStore.boxFor(Notification.class);
    }

    @Override
    public void storeCategory(final PointOfInterestCategory category)
    {
        categoryBox.put(category);
    }

    @Override
    public void storeCategories(final List<PointOfInterestCategory> categories, final boolean updateDate)
    {
        // Empty input returns before any write, so the categories date is not stamped even when
        // updateDate is true.
        if (categories.isEmpty())
        {
            return;
        }

        categoryBox.put(categories);

        // After the parents are put, each parent's non-empty children list is put explicitly.
        for (final PointOfInterestCategory cat : categories)
        {
            if (! cat.getChildren().isEmpty())
            {
                categoryBox.put(cat.getChildren());
            }
        }

        if (updateDate)
        {
            storeLastCategoriesUpdateDate(new Date());
        }
    }

    @Override
    public List<PointOfInterestCategory> getCategories()
    {
        // Top-level categories are the rows whose parentId is 0.
        final List<PointOfInterestCategory> parentCats = categoryBox.query()
                .equal(PointOfInterestCategory_.isDeleted, false)
                .equal(PointOfInterestCategory_.parentId, 0L)
                .order(PointOfInterestCategory_.id)
                .build()
                .find();
        // Children are sorted by parentId and then name, so as they are appended below, each
        // parent's children list ends up in name order.
        final List<PointOfInterestCategory> childCats = categoryBox.query()
                .equal(PointOfInterestCategory_.isDeleted, false)
                .greater(PointOfInterestCategory_.parentId, 0L)
                .order(PointOfInterestCategory_.parentId)
                .order(PointOfInterestCategory_.name)
                .build()
                .find();

        // Keyed by category id so each child can find its parent; the returned list follows this
        // map's iteration order, not the id order of the query.
        final Map<Long, PointOfInterestCategory> parentMap = new ArrayMap<>();

        for (final PointOfInterestCategory parentCat : parentCats)
        {
            parentMap.put(parentCat.getId(), parentCat);
        }

        // A child whose parent is deleted or absent has no key in the map and is dropped. Example:
        // a child with parentId 7 is skipped when category 7 has isDeleted true.
        for (final PointOfInterestCategory childCat : childCats)
        {
            if (parentMap.containsKey(childCat.getParentId()) && parentMap.get(childCat.getParentId()) != null)
            {
                Objects.requireNonNull(parentMap.get(childCat.getParentId())).getChildren().add(childCat);
            }
        }

        return new ArrayList<>(parentMap.values());
    }

    @Override
    public void storeSelectedCategories(List<Long> selectedCatIds)
    {
        // Handled within ObjectBox entity.
    }

    @Override
    public List<Long> getSelectedCategoriesIds()
    {
        List<PointOfInterestCategory> poiCategories = categoryBox.query()
                .equal(PointOfInterestCategory_.isDeleted, false)
                .equal(PointOfInterestCategory_.selected, true)
                .order(PointOfInterestCategory_.id)
                .build()
                .find();

        // When no category is selected the result is null, not an empty list, so callers have to
        // check for null.
        if(poiCategories.isEmpty())
        {
            return null;
        }
        List<Long> categoryIds = new ArrayList<>();
        for (PointOfInterestCategory poiCategory : poiCategories)
        {
            categoryIds.add(poiCategory.getId());
        }
        return categoryIds;
    }

    @Override
    public List<PointOfInterestAttribute> getAttributes()
    {
        return attributeBox.query()
                .equal(PointOfInterestAttribute_.isDeleted, false)
                .order(PointOfInterestAttribute_.id)
                .build()
                .find();
    }

    @Override
    public void storeAttributes(final List<PointOfInterestAttribute> attributes)
    {
        if (attributes.isEmpty())
        {
            return;
        }

        attributeBox.put(attributes);

        storeLastAttributesUpdateDate(new Date());
    }

    @Override
    public void storeAttribute(PointOfInterestAttribute attribute)
    {
        attributeBox.put(attribute);
    }

    @Override
    public List<Long> getSelectedAttributeIds()
    {
        return null;
    }

    @Override
    public void storeSelectedAttributes(List<Long> selectedAttributeIds)
    {
        // Handled within ObjectBox entity.
    }

    @Override
    public void storeMotorway(Motorway motorway)
    {
        motorwayBox.put(motorway);
    }

    @Override
    public void storeMotorways(List<Motorway> motorways)
    {
        if (motorways.isEmpty())
        {
            return;
        }

        motorwayBox.put(motorways);

        storeLastMotorwaysUpdateDate(new Date());
    }

    @Override
    public List<Motorway> getMotorways()
    {
        return motorwayBox.query()
                .equal(Motorway_.isDeleted, false)
                .order(Motorway_.name)
                .build()
                .find();
    }

    @Override
    public List<Notification> getNotifications()
    {
        // Sorted by id from highest to lowest, and unlike the other lists it has no isDeleted
        // filter.
        return notificationsBox.query()
                .order(Notification_.id, QueryBuilder.DESCENDING)
                .build()
                .find();
    }

    @Override
    public long countUnreadNotifications()
    {
        // Counts every notification whose read flag is false; the ordering has no effect on the
        // count.
        return notificationsBox.query()
                .equal(Notification_.read, false)
                .order(Notification_.id)
                .build()
                .count();
    }

    @Override
    public Notification getNotification(Long notificationId)
    {
        // ObjectBox returns null when no notification has this id.
        return notificationsBox.get(notificationId);
    }

    @Override
    public void storeNotification(Notification notification)
    {
        notificationsBox.put(notification);
    }

    @Override
    public void storeNotifications(List<Notification> notifications)
    {
        if (notifications.isEmpty())
        {
            return;
        }
        for (Notification notification : notifications)
        {
            // The list is stored whenever it contains a notification
            // that has not been saved yet
            if (notificationsBox.get(notification.getId()) == null)
            {
                // Puts the whole list, which overwrites rows that share an id, and stamps the
                // notifications date; when two entries are unsaved, both steps run twice.
                notificationsBox.put(notifications);
                storeLastNotificationsUpdateDate(new Date());
            }
        }
    }

    @Override
    public boolean areAttributesLoaded()
    {
        // Counts all rows, including those flagged isDeleted, so a box that holds only deleted
        // attributes still reports true.
        return attributeBox.count() > 0;
    }

    @Override
    public boolean areCategoriesLoaded()
    {
        return categoryBox.count() > 0;
    }

    @Override
    public boolean areMotorwaysLoaded()
    {
        return motorwayBox.count() > 0;
    }

    @Override
    public void clearNotifications()
    {
        notificationsBox.removeAll();
    }

    @Override
    public void clearCategories()
    {
        categoryBox.removeAll();
    }

    @Override
    public void clearLastCategoriesUpdateDate()
    {
        // Removes the whole UpdateDates row, which clears the attribute, motorway and notification
        // dates as well as the category date. The next getter call creates a fresh row.
        datesBox.removeAll();
    }

    @Override
    public Date getLastAttributesUpdateDate()
    {
        // When row 1 is missing, a new UpdateDates is created and saved, and the attributes date
        // of that fresh object is returned.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
            datesBox.put(dates);
        }

        return dates.getAttributesUpdateDate();
    }

    @Override
    public Date getLastCategoriesUpdateDate()
    {
        // Uses the same lazy creation of row 1 as getLastAttributesUpdateDate.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
            datesBox.put(dates);
        }

        return dates.getCategoriesUpdateDate();
    }

    @Override
    public Date getLastMotorwaysUpdateDate()
    {
        // Uses the same lazy creation of row 1; the motorways date of a fresh row is returned.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
            datesBox.put(dates);
        }

        return dates.getMotorwaysUpdateDate();
    }

    @Override
    public void storeLastAttributesUpdateDate(Date updateDate)
    {
        // Reads the existing row first so the other three dates are kept; a new row with id 1 is
        // built only when none exists, and the one put below saves it in either case.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
        }

        dates.setAttributesUpdateDate(updateDate);
        datesBox.put(dates);
    }

    @Override
    public void storeLastNotificationsUpdateDate(Date updateDate)
    {
        // The notifications date is only written here and through storeNotifications; no getter
        // for it exists in this interface.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
        }

        dates.setNotificationsUpdateDate(updateDate);
        datesBox.put(dates);
    }

    @Override
    public void storeLastCategoriesUpdateDate(Date updateDate)
    {
        // Called by storeCategories with the current time when its updateDate flag is true.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
        }

        dates.setCategoriesUpdateDate(updateDate);
        datesBox.put(dates);
    }

    @Override
    public void storeLastMotorwaysUpdateDate(Date updateDate)
    {
        // Called by storeMotorways after each non-empty batch.
        UpdateDates dates = datesBox.get(1L);
        if (dates == null)
        {
            dates = new UpdateDates();
            dates.setId(1L);
        }

        dates.setMotorwaysUpdateDate(updateDate);
        datesBox.put(dates);
    }
}
