/*
 * Writes Motorway objects into an ObjectBox store within a transaction. The property ids are read
 * once from Motorway_. put sends the name and both flags in one collect call, then writes the id
 * the store returns back into the entity. Factory lets Motorway_ hand out a new cursor for each
 * transaction.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MotorwayCursor extends Cursor<Motorway> {
    private static final Motorway_.MotorwayIdGetter ID_GETTER = Motorway_.__ID_GETTER;
    private static final int __ID_name = Motorway_.name.id;
    private static final int __ID_isDeleted = Motorway_.isDeleted.id;
    private static final int __ID_selected = Motorway_.selected.id;

    public MotorwayCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Motorway_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Motorway entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Motorway entity) {
        String name = entity.getName();
        // A null name is passed with property id 0, the same id the call's unused slots get.
        int __id2 = name != null ? __ID_name : 0;

        long __assignedId = collect313311(this.cursor, entity.getId(), 3, __id2, name, 0, null, 0, null, 0, null, __ID_isDeleted, entity.isDeleted() ? 1L : 0L, __ID_selected, entity.isSelected() ? 1L : 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0D);
        // The id from the store is written back, so the caller's object carries it after put.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    static final class Factory implements CursorFactory<Motorway> {
        @Override
        public Cursor<Motorway> createCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
            return new MotorwayCursor(tx, rawCursor, boxStore);
        }
    }

}
