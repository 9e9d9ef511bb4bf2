/*
 * Tells ObjectBox how UpdateDates is stored: its entity name and id, the cursor factory from
 * UpdateDatesCursor, the id getter and five Property descriptors. UpdateDatesCursor reads the date
 * property ids from here, and each EntityInfo getter simply returns a static field. Because static
 * fields initialize in textual order, __INSTANCE must come before the properties and the arrays
 * after them.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "UpdateDates". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UpdateDates_ implements EntityInfo<UpdateDates> {

    public static final String __DB_NAME = "UpdateDates";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "UpdateDates";

    public static final Class<UpdateDates> __ENTITY_CLASS = UpdateDates.class;

    public static final CursorFactory<UpdateDates> __CURSOR_FACTORY = new UpdateDatesCursor.Factory();

    static final UpdateDatesIdGetter __ID_GETTER = new UpdateDatesIdGetter();

    /**
     * Has to precede the Property fields, which each receive it; placed lower, they would be built
     * with null.
     */
    public final static UpdateDates_ __INSTANCE = new UpdateDates_();

// Leave the next comment untouched for correct code generation
/*__ENTITY_PROPERTIES_START__*/

    public final static Property<UpdateDates> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Position 1 in __ALL_PROPERTIES, property id 2; UpdateDatesCursor stores this id together
     * with the date's millisecond value.
     */
    public final static Property<UpdateDates> categoriesUpdateDate = new Property<>(__INSTANCE, 1, 2, Date.class, "categoriesUpdateDate");
    public final static Property<UpdateDates> attributesUpdateDate = new Property<>(__INSTANCE, 2, 3, Date.class, "attributesUpdateDate");
    public final static Property<UpdateDates> motorwaysUpdateDate = new Property<>(__INSTANCE, 3, 4, Date.class, "motorwaysUpdateDate");
    public final static Property<UpdateDates> notificationsUpdateDate = new Property<>(__INSTANCE, 4, 5, Date.class, "notificationsUpdateDate");
/*__ENTITY_PROPERTIES_END__*/

    @Override
    public Property<UpdateDates>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UpdateDates> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<UpdateDates> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public IdGetter<UpdateDates> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UpdateDates> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Declared after the properties so that no entry is null; the order matches each property's
     * position argument.
     */
    public final static Property<UpdateDates>[] __ALL_PROPERTIES = new Property[]{
            id,
            categoriesUpdateDate,
            attributesUpdateDate,
            motorwaysUpdateDate,
            notificationsUpdateDate
    };

    public final static Property<UpdateDates> __ID_PROPERTY = id;


    /**
     * UpdateDatesCursor.getId reaches this getter through __ID_GETTER.
     */
    static final class UpdateDatesIdGetter implements IdGetter<UpdateDates> {
        @Override
        public long getId(UpdateDates object) {
            return object.getId();
        }
    }
}
