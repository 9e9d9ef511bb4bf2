/*
 * Describes the PointOfInterestCategory entity to ObjectBox: its name, entity id, cursor factory,
 * id getter and one Property descriptor per stored field. The store reads these through the
 * EntityInfo getters, and each getter only returns a static field. Static fields initialize in
 * textual order. That is why __INSTANCE comes before the properties that take it, and
 * __ALL_PROPERTIES and __ID_PROPERTY come after the properties they reference.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PointOfInterestCategory_ implements EntityInfo<PointOfInterestCategory> {

    public static final String __DB_NAME = "PointOfInterestCategory";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "PointOfInterestCategory";

    public static final Class<PointOfInterestCategory> __ENTITY_CLASS = PointOfInterestCategory.class;

    public static final CursorFactory<PointOfInterestCategory> __CURSOR_FACTORY = new PointOfInterestCategoryCursor.Factory();

    static final PointOfInterestCategoryIdGetter __ID_GETTER = new PointOfInterestCategoryIdGetter();

    /**
     * Must stay above every Property field, because each one is built with this instance; moved
     * lower, they would be handed null.
     */
    public final static PointOfInterestCategory_ __INSTANCE = new PointOfInterestCategory_();

// Leave the next comment untouched for correct code generation
/*__ENTITY_PROPERTIES_START__*/

    public final static Property<PointOfInterestCategory> isDeleted =
            new Property<>(__INSTANCE, 4, 5, boolean.class, "isDeleted");

    /**
     * The second argument is the position in __ALL_PROPERTIES and the third is the property id;
     * the true flag marks this as the id property.
     */
    public final static Property<PointOfInterestCategory> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<PointOfInterestCategory> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    public final static Property<PointOfInterestCategory> icon = new Property<>(__INSTANCE, 2, 3, String.class, "icon");
    public final static Property<PointOfInterestCategory> parentId = new Property<>(__INSTANCE, 3, 4, long.class, "parentId");

    /**
     * Property ids need not follow position: isMain sits at position 5 with id 7, while selected
     * at position 6 has id 6.
     */
    public final static Property<PointOfInterestCategory> isMain = new Property<>(__INSTANCE, 5, 7, boolean.class, "isMain");
    public final static Property<PointOfInterestCategory> selected = new Property<>(__INSTANCE, 6, 6, boolean.class, "selected");
/*__ENTITY_PROPERTIES_END__*/

    @Override
    public Property<PointOfInterestCategory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PointOfInterestCategory> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<PointOfInterestCategory> getEntityClass() {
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
    public IdGetter<PointOfInterestCategory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PointOfInterestCategory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Array order matches each property's position argument, from id at 0 through selected at 6,
     * even though isDeleted is declared first above.
     */
    public final static Property<PointOfInterestCategory>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            icon,
            parentId,
            isDeleted,
            isMain,
            selected
    };

    public final static Property<PointOfInterestCategory> __ID_PROPERTY = id;


    static final class PointOfInterestCategoryIdGetter implements IdGetter<PointOfInterestCategory> {
        @Override
        public long getId(PointOfInterestCategory object) {
            // Reads the id straight from the entity, so the store sees whatever getId returns.
            return object.getId();
        }
    }
}
