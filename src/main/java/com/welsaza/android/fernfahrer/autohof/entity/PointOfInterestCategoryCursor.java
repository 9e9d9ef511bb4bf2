/*
 * Writes PointOfInterestCategory entities into ObjectBox under the property ids from
 * PointOfInterestCategory_. put passes the name, icon, parentId and three boolean flags in one
 * native collect call and then stores the returned id on the entity. Children and rating
 * categories are not part of that call, so they are not written by this cursor. The nested Factory
 * lets the store open a cursor per transaction.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor, similar to SQLiteCursor for DAO style database access, but for ObjectBox.
 */
public final class PointOfInterestCategoryCursor extends Cursor<PointOfInterestCategory> {
    private final static PointOfInterestCategory_.PointOfInterestCategoryIdGetter ID_GETTER = PointOfInterestCategory_.__ID_GETTER;

    /**
     * The property ids are cached once when the class loads, so put does not look them up on each
     * call.
     */
    private final static int __ID_name = PointOfInterestCategory_.name.id;
    private final static int __ID_icon = PointOfInterestCategory_.icon.id;
    private final static int __ID_parentId = PointOfInterestCategory_.parentId.id;
    private final static int __ID_isDeleted = PointOfInterestCategory_.isDeleted.id;
    private final static int __ID_isMain = PointOfInterestCategory_.isMain.id;
    private final static int __ID_selected = PointOfInterestCategory_.selected.id;


    public PointOfInterestCategoryCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, PointOfInterestCategory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PointOfInterestCategory entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into ObjectBox.
     * <p>
     * Note: The given entity will have it's Id field set and returned to communicate the new ID value.
     */
    @Override
    public final long put(PointOfInterestCategory entity) {
        String name = entity.getName();
        // A null name or icon passes 0 in place of its property id, so ObjectBox skips that
        // property instead of storing it.
        int __id1 = name != null ? __ID_name : 0;
        String icon = entity.getIcon();
        int __id2 = icon != null ? __ID_icon : 0;

        // parentId goes in as a plain long, and each flag as 1 or 0 in a long slot; the int
        // literals for selected widen to long. The unused string and numeric slots get id 0.
        long id = collect313311(cursor, entity.getId(), 3,
                __id1, name, __id2, icon, 0, null, 0, null,
                __ID_parentId, entity.getParentId(),
                __ID_isDeleted, entity.getIsDeleted() ? 1L : 0L,
                __ID_isMain, entity.isMain() ? 1L : 0L,
                __ID_selected, entity.isSelected() ? 1 : 0,
                0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        entity.setId(id);
        return id;
    }

    static final class Factory implements CursorFactory<PointOfInterestCategory> {
        @Override
        public Cursor<PointOfInterestCategory> createCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
            return new PointOfInterestCategoryCursor(tx, rawCursor, boxStore);
        }
    }
}
