/*
 * Writes Notification objects into an ObjectBox store within a transaction. put gathers the four
 * strings, giving null ones property id 0, and sends them in a first collect call. It then sends
 * the read flag with the entity's id in a second call, whose return value is the assigned id. That
 * id is set on the entity and returned, and Factory lets Notification_ create a cursor for each
 * transaction.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class NotificationCursor extends Cursor<Notification> {
    private static final Notification_.NotificationIdGetter ID_GETTER = Notification_.__ID_GETTER;
    private static final int __ID_title = Notification_.title.id;
    private static final int __ID_lead = Notification_.lead.id;
    private static final int __ID_text = Notification_.text.id;
    private static final int __ID_image = Notification_.image.id;
    private static final int __ID_read = Notification_.read.id;

    public NotificationCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Notification_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Notification entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Notification entity) {
        String title = entity.getTitle();
        int __id2 = title != null ? __ID_title : 0;
        String lead = entity.getLead();
        // The local names follow property ids, not field order: lead is property 4 and text is
        // property 3, as in Notification_.
        int __id4 = lead != null ? __ID_lead : 0;
        String text = entity.getText();
        int __id3 = text != null ? __ID_text : 0;
        String image = entity.getImage();
        int __id5 = image != null ? __ID_image : 0;
        // The first call passes id 0 with the string values; only the second call below carries
        // the entity id, and its result becomes the assigned id.
        collect400000(this.cursor, 0L, 1, __id2, title, __id4, lead, __id3, text, __id5, image);
        long __assignedId = collect004000(this.cursor, entity.getId(), 2, __ID_read, entity.isRead() ? 1L : 0L, 0, 0L, 0, 0L, 0, 0L);
        // Writing the id back lets the caller see the stored id on its own object after put.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    static final class Factory implements CursorFactory<Notification> {
        @Override
        public Cursor<Notification> createCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
            return new NotificationCursor(tx, rawCursor, boxStore);
        }
    }

}
