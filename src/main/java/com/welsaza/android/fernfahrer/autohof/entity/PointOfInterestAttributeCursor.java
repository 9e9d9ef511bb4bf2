/*
 * Writes PointOfInterestAttribute entities into ObjectBox under the property ids published by
 * PointOfInterestAttribute_. The store gets the nested Factory through that metadata class and
 * opens a cursor per transaction. put passes the icon, the name and both boolean flags in one
 * native collect call, then stores the returned id on the entity.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor, similar to SQLiteCursor for DAO style database access, but for ObjectBox.
 */
public final class PointOfInterestAttributeCursor extends Cursor<PointOfInterestAttribute> {
    private final static PointOfInterestAttribute_.PointOfInterestAttributeIdGetter ID_GETTER = PointOfInterestAttribute_.__ID_GETTER;

    /**
     * The property ids are read once when the class loads, so put does not look them up on each
     * call.
     */
    private final static int __ID_name = PointOfInterestAttribute_.name.id;
    private final static int __ID_icon = PointOfInterestAttribute_.icon.id;
    private final static int __ID_selected = PointOfInterestAttribute_.selected.id;
    private final static int __ID_isDeleted = PointOfInterestAttribute_.isDeleted.id;


    public PointOfInterestAttributeCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, PointOfInterestAttribute_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PointOfInterestAttribute entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into ObjectBox.
     * <p>
     * Note: The given entity will have it's Id field set and returned to communicate the new ID value.
     */
    @Override
    public final long put(PointOfInterestAttribute entity) {
        String icon = entity.getIcon();
        // A null string passes 0 in place of its property id, so ObjectBox leaves that property
        // unset instead of writing a value.
        int __id1 = icon != null ? __ID_icon : 0;
        String name = entity.getName();
        int __id5 = name != null ? __ID_name : 0;

        // Only two of the four string slots are used; the rest get id 0 and null. The booleans are
        // encoded as 1L or 0L in long slots, and the remaining numeric slots are zeroed.
        long id = collect313311(cursor, entity.getId(), 3,
                __id1, icon, __id5, name, 0, null, 0, null,
                __ID_isDeleted, entity.isDeleted() ? 1L : 0L,
                __ID_selected, entity.isSelected() ? 1L : 0L,
                0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        entity.setId(id);
        return id;
    }

    static final class Factory implements CursorFactory<PointOfInterestAttribute> {
        @Override
        public Cursor<PointOfInterestAttribute> createCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
            return new PointOfInterestAttributeCursor(tx, rawCursor, boxStore);
        }
    }
}
