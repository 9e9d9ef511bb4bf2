/*
 * Describes the Motorway entity to ObjectBox: its database and entity names, entity id 6, Java
 * class, cursor factory, id getter and four properties. MyObjectBox registers __INSTANCE with the
 * store builder, and MotorwayCursor reads the property ids and the id getter from here. The entity
 * id and property ids must match the Motorway block of the model in MyObjectBox.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Motorway_ implements EntityInfo<Motorway> {

    public final static String __DB_NAME = "Motorway";

    public final static int __ENTITY_ID = 6;

    public final static String __ENTITY_NAME = "Motorway";

    /**
     * @noinspection unchecked,rawtypes
     */
    public final static Class<Motorway> __ENTITY_CLASS = Motorway.class;

    /**
     * @noinspection unchecked,rawtypes
     */
    public final static CursorFactory<Motorway> __CURSOR_FACTORY = new MotorwayCursor.Factory();

    /**
     * Shared by getIdGetter and MotorwayCursor, which both read the id through Motorway.getId.
     */
    final static MotorwayIdGetter __ID_GETTER = new MotorwayIdGetter();

    // must be created before the properties that reference it
    public final static Motorway_ __INSTANCE = new Motorway_();

    /**
     * The second argument is the position in __ALL_PROPERTIES and the third is the property id
     * from the model, here 0 and 1; only the id property passes true and a database name.
     */
    public final static Property<Motorway> id = new Property<>(Motorway_.__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Motorway> name = new Property<>(Motorway_.__INSTANCE, 1, 2, String.class, "name");

    public final static Property<Motorway> isDeleted = new Property<>(Motorway_.__INSTANCE, 2, 3, boolean.class, "isDeleted");

    public final static Property<Motorway> selected = new Property<>(Motorway_.__INSTANCE, 3, 4, boolean.class, "selected");

    /**
     * Listed in position order 0 to 3, matching each property's second constructor argument.
     */
    public static final Property<Motorway>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            isDeleted,
            selected
    };

    public final static Property<Motorway> __ID_PROPERTY = id;

    @Override
    public Class<Motorway> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Motorway>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Motorway> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Motorway> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Motorway> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class MotorwayIdGetter implements IdGetter<Motorway> {
        @Override
        public long getId(Motorway object) {
            return object.getId();
        }
    }

}
