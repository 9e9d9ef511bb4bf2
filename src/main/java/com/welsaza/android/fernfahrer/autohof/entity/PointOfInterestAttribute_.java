/*
 * Describes the PointOfInterestAttribute entity to ObjectBox: its name, its entity id, its five
 * stored properties with ordinals, ids and types, how to read an object's id, and which cursor
 * factory to use. PointOfInterestAttributeCursor takes its property ids and id getter from the
 * static fields here. The numbers in this class therefore have to match what that cursor writes.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;

public final class PointOfInterestAttribute_ implements EntityInfo<PointOfInterestAttribute> {

    // Must be initialized before the properties, which reference it.
    public static final PointOfInterestAttribute_ __INSTANCE = new PointOfInterestAttribute_();

    /**
     * Arguments are ordinal, property id, Java type and name. The true marks this as the id
     * property, and the last string is its database name.
     */
    public static final io.objectbox.Property<PointOfInterestAttribute> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The property ids (2, 4, 5, 8) are not contiguous and differ from the ordinals 1 to 4, so
     * neither series can be renumbered on its own.
     */
    public static final io.objectbox.Property<PointOfInterestAttribute> icon = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "icon");

    public static final io.objectbox.Property<PointOfInterestAttribute> isDeleted = new io.objectbox.Property<>(__INSTANCE, 2, 4, boolean.class, "isDeleted");

    public static final io.objectbox.Property<PointOfInterestAttribute> selected = new io.objectbox.Property<>(__INSTANCE, 3, 5, boolean.class, "selected");

    public static final io.objectbox.Property<PointOfInterestAttribute> name = new io.objectbox.Property<>(__INSTANCE, 4, 8, String.class, "name");

    /**
     * Lists the properties in ordinal order, 0 to 4, matching the second constructor argument of
     * each.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<PointOfInterestAttribute>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        icon,
        isDeleted,
        selected,
        name
    };

    public static final io.objectbox.Property<PointOfInterestAttribute> __ID_PROPERTY = id;

    /**
     * Reads the id through the entity's getter; getIdGetter and the cursor both share the single
     * instance created below.
     */
    static final class PointOfInterestAttributeIdGetter implements io.objectbox.internal.IdGetter<PointOfInterestAttribute> {
        @Override
        public long getId(PointOfInterestAttribute object) {
            return object.getId();
        }
    }

    static final PointOfInterestAttributeIdGetter __ID_GETTER = new PointOfInterestAttributeIdGetter();

    @Override
    public Class<PointOfInterestAttribute> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public static final String __ENTITY_NAME = "PointOfInterestAttribute";

    public static final int __ENTITY_ID = 5;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public static final Class<PointOfInterestAttribute> __ENTITY_CLASS = PointOfInterestAttribute.class;

    public static final String __DB_NAME = "PointOfInterestAttribute";

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 5 instead of __ENTITY_ID, so the two values must be changed
        // together.
        return 5;
    }

    @Override
    public io.objectbox.Property<PointOfInterestAttribute>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<PointOfInterestAttribute> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<PointOfInterestAttribute> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<PointOfInterestAttribute> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Gives ObjectBox the factory it calls to open a PointOfInterestAttributeCursor for a
     * transaction.
     */
    public static final CursorFactory<PointOfInterestAttribute> __CURSOR_FACTORY = new PointOfInterestAttributeCursor.Factory();

}
