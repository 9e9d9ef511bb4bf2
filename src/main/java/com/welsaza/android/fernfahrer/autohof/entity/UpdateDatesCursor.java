/*
 * Writes UpdateDates objects into ObjectBox. put gathers the four dates, converts each set one to
 * milliseconds and passes them with their property ids to collect004000, then stores the returned
 * id on the entity. The store obtains this cursor through Factory, which UpdateDates_ exposes as
 * its cursor factory.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor class for {@link UpdateDates}. Do not touch!
 */
@SuppressWarnings("unused")
public final class UpdateDatesCursor extends Cursor<UpdateDates> {
    private static final UpdateDates_.UpdateDatesIdGetter ID_GETTER = UpdateDates_.__ID_GETTER;
    /**
     * These property ids are read from UpdateDates_ once, at class load: 2, 3, 4 and 5 for the
     * four dates.
     */
    private final static int __ID_categoriesUpdateDate = UpdateDates_.categoriesUpdateDate.id;
    private final static int __ID_attributesUpdateDate = UpdateDates_.attributesUpdateDate.id;
    private final static int __ID_motorwaysUpdateDate = UpdateDates_.motorwaysUpdateDate.id;
    private final static int __ID_notificationsUpdateDate = UpdateDates_.notificationsUpdateDate.id;

    public UpdateDatesCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UpdateDates_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UpdateDates entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(UpdateDates entity) {
        Date categoriesUpdateDate = entity.getCategoriesUpdateDate();
        // A null date sends property id 0 and value 0 instead of the real pair. For example, a
        // missing categoriesUpdateDate gives __id2 = 0, so getTime is never called on it.
        int __id2 = categoriesUpdateDate != null ? __ID_categoriesUpdateDate : 0;
        Date attributesUpdateDate = entity.getAttributesUpdateDate();
        int __id3 = attributesUpdateDate != null ? __ID_attributesUpdateDate : 0;
        Date motorwaysUpdateDate = entity.getMotorwaysUpdateDate();
        int __id4 = motorwaysUpdateDate != null ? __ID_motorwaysUpdateDate : 0;
        Date notificationsUpdateDate = entity.getNotificationsUpdateDate();
        int __id5 = notificationsUpdateDate != null ? __ID_notificationsUpdateDate : 0;

        long __assignedId = collect004000(cursor, entity.getId(),  3, __id2, __id2 != 0 ? categoriesUpdateDate.getTime() : 0, __id3, __id3 != 0 ? attributesUpdateDate.getTime() : 0, __id4, __id4 != 0 ? motorwaysUpdateDate.getTime() : 0, __id5, __id5 != 0 ? notificationsUpdateDate.getTime() : 0);
        // Writing the id back means a later put of the same object carries that id.
        entity.setId(__assignedId);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<UpdateDates> {
        @Override
        public Cursor<UpdateDates> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UpdateDatesCursor(tx, cursor, boxStore);
        }
    }
}
