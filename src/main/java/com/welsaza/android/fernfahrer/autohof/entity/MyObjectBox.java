/*
 * Builds the ObjectBox model for five entities and returns a store builder that knows them.
 * getModel gives each entity's id, uid and properties, with their ids and uids, and packs the
 * result into bytes. builder pairs those bytes with each entity's info instance. The ids here must
 * match the ones in the info classes, such as entity 6 for Motorway_ and entity 1 for
 * Notification_.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // Each entity registered below also has a block in getModel.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(PointOfInterestAttribute_.__INSTANCE);
        builder.entity(Notification_.__INSTANCE);
        builder.entity(Motorway_.__INSTANCE);
        builder.entity(UpdateDates_.__INSTANCE);
        builder.entity(PointOfInterestCategory_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The entity ids used below are 1, 2, 4, 5 and 6, all under the last entity id of 7.
        modelBuilder.lastEntityId(7, 4172451394739839922L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // PointOfInterestAttribute
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PointOfInterestAttribute");
        // Each entity's lastPropertyId repeats the id and uid of one of its properties, here name
        // with id 8; property ids may skip values, and 3, 6 and 7 are absent here.
        entityBuilder.id(5, 7483321431149595661L).lastPropertyId(8, 7269744703150986445L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8200826395446094076L).flags(1 | 4 | 128);
        entityBuilder.property("icon", 9).id(2, 5121537940105768615L);
        entityBuilder.property("isDeleted", 1).id(4, 1025795445317176556L).flags(4);
        entityBuilder.property("selected", 1).id(5, 3839902242101840247L).flags(4);
        entityBuilder.property("name", 9).id(8, 7269744703150986445L);
        entityBuilder.entityDone();

        // Notification
        entityBuilder = modelBuilder.entity("Notification");
        entityBuilder.id(1, 6261723528661158744L).lastPropertyId(6, 1053100910987517206L);
        entityBuilder.property("id", 6).id(1, 5066207045226900684L).flags(1 | 4 | 128);
        entityBuilder.property("title", 9).id(2, 5907672206112258712L);
        // Properties need not be listed in id order: lead with id 4 comes before text with id 3,
        // the same order Notification_ uses.
        entityBuilder.property("lead", 9).id(4, 3547630178137098585L);
        entityBuilder.property("text", 9).id(3, 1630548276174075141L);
        entityBuilder.property("image", 9).id(5, 7691903155541839267L);
        entityBuilder.property("read", 1).id(6, 1053100910987517206L).flags(4);
        entityBuilder.entityDone();

        // Motorway
        entityBuilder = modelBuilder.entity("Motorway");
        // Entity id 6 and property ids 1 to 4 match __ENTITY_ID and the Property ids in Motorway_.
        entityBuilder.id(6, 370265072678608394L).lastPropertyId(4, 7857327383493145079L);
        entityBuilder.property("id", 6).id(1, 6263831121585278034L).flags(1 | 4 | 128);
        entityBuilder.property("name", 9).id(2, 120127060224950249L);
        entityBuilder.property("isDeleted", 1).id(3, 2943481528044571172L).flags(4);
        entityBuilder.property("selected", 1).id(4, 7857327383493145079L).flags(4);
        entityBuilder.entityDone();

        // UpdateDates
        entityBuilder = modelBuilder.entity("UpdateDates");
        entityBuilder.id(4, 7477668879904617433L).lastPropertyId(5, 6239249600905360829L);
        entityBuilder.property("id", 6).id(1, 5330273891476704762L).flags(1 | 4 | 128);
        entityBuilder.property("categoriesUpdateDate", 10).id(2, 222617078584699656L);
        entityBuilder.property("attributesUpdateDate", 10).id(3, 2459922298776748707L);
        entityBuilder.property("motorwaysUpdateDate", 10).id(4, 1729408742452646314L);
        entityBuilder.property("notificationsUpdateDate", 10).id(5, 6239249600905360829L);
        entityBuilder.entityDone();

        // PointOfInterestCategory
        entityBuilder = modelBuilder.entity("PointOfInterestCategory");
        entityBuilder.id(2, 5399490474601464211L).lastPropertyId(7, 1370106918656586654L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8698379415507216403L).flags(1 | 4 | 128);
        entityBuilder.property("name", 9).id(2, 3177485486706429084L);
        entityBuilder.property("icon", 9).id(3, 5442514394266631588L);
        entityBuilder.property("parentId", 6).id(4, 4683351735537591682L).flags(4);
        entityBuilder.property("isDeleted", 1).id(5, 7186017120855533719L).flags(4);
        // isMain with id 7 is listed before selected with id 6, and 7 is also the last property
        // id.
        entityBuilder.property("isMain", 1).id(7, 1370106918656586654L).flags(4);
        entityBuilder.property("selected", 1).id(6, 4084733414159077147L).flags(4);
        entityBuilder.entityDone();

        // Packs the whole model into the byte array that builder passes to BoxStoreBuilder.
        return modelBuilder.build();
    }

}
