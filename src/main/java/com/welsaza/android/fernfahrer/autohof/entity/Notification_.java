/*
 * Describes the Notification entity to ObjectBox: its names, entity id 1, Java class, cursor
 * factory, id getter and six properties, with id as the id property. MyObjectBox registers
 * __INSTANCE, and NotificationCursor reads its property ids and id getter from here. The entity
 * and property ids must match the Notification block in MyObjectBox.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Notification_ implements EntityInfo<Notification> {

    public final static String __DB_NAME = "Notification";

    /**
     * Equals the entity id given to Notification in MyObjectBox.
     */
    public final static int __ENTITY_ID = 1;

    public final static String __ENTITY_NAME = "Notification";

    /**
     * @noinspection unchecked,rawtypes
     */
    public final static Class<Notification> __ENTITY_CLASS = Notification.class;

    /**
     * @noinspection unchecked,rawtypes
     */
    public final static CursorFactory<Notification> __CURSOR_FACTORY = new NotificationCursor.Factory();

    /**
     * Read by NotificationCursor's getId and returned by getIdGetter.
     */
    final static NotificationIdGetter __ID_GETTER = new NotificationIdGetter();

    // must be created before the properties that reference it
    public final static Notification_ __INSTANCE = new Notification_();

    public final static Property<Notification> id = new Property<>(Notification_.__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Notification> title = new Property<>(Notification_.__INSTANCE, 1, 2, String.class, "title");

    /**
     * Position 2 but property id 4, while text is position 3 with id 3, so code that looks up
     * properties by id has to use the third argument.
     */
    public final static Property<Notification> lead = new Property<>(Notification_.__INSTANCE, 2, 4, String.class, "lead");

    public final static Property<Notification> text = new Property<>(Notification_.__INSTANCE, 3, 3, String.class, "text");

    public final static Property<Notification> image = new Property<>(Notification_.__INSTANCE, 4, 5, String.class, "image");

    /**
     * Last position and highest id, 6, the value MyObjectBox gives as the last property id for
     * Notification.
     */
    public final static Property<Notification> read = new Property<>(Notification_.__INSTANCE, 5, 6, boolean.class, "read");

    /**
     * Ordered by position 0 to 5, which differs from id order for lead and text.
     */
    public static final Property<Notification>[] __ALL_PROPERTIES = new Property[]{
            id,
            title,
            lead,
            text,
            image,
            read
    };

    /**
     * id is both the first property and the one getIdProperty returns.
     */
    public final static Property<Notification> __ID_PROPERTY = id;

    @Override
    public Class<Notification> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Notification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Notification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Notification> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Notification> getCursorFactory() {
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

    /**
     * Reads the id through getId; NotificationCursor.getId calls it.
     */
    static final class NotificationIdGetter implements IdGetter<Notification> {
        @Override
        public long getId(Notification object) {
            return object.getId();
        }
    }

}
