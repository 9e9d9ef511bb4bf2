/*
 * Stand-in (see MemoryDatabase): Cursor's native calls, including the collect calls of the app's
 * generated cursors.
 */
package standin.objectbox;

import io.objectbox.Cursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of ObjectBox's Cursor, whose real methods call the native library: here each
 * shadowed method instead forwards its arguments to MemoryDatabase, and collect313311 widens its
 * int values to long before forwarding.
 */
@Implements(Cursor.class)
public class ShadowCursor {

    @Implementation
    protected int nativePropertyId(long cursor, String propertyName) {
        return MemoryDatabase.propertyId(cursor, propertyName);
    }

    @Implementation
    protected void nativeDestroy(long cursor) {
        MemoryDatabase.release(cursor);
    }

    @Implementation
    protected static Object nativeGetEntity(long cursor, long key) {
        return MemoryDatabase.getEntity(cursor, key);
    }

    @Implementation
    protected long nativeCount(long cursor, long maxCountOrZero) {
        return MemoryDatabase.count(cursor, maxCountOrZero);
    }

    @Implementation
    protected void nativeDeleteAll(long cursor) {
        MemoryDatabase.deleteAll(cursor);
    }

    @Implementation
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
            int idStr1, String valueStr1, int idStr2, String valueStr2, int idStr3, String valueStr3,
            int idBA1, byte[] valueBA1, int idLong1, long valueLong1, int idLong2, long valueLong2,
            int idLong3, long valueLong3, int idInt1, int valueInt1, int idInt2, int valueInt2,
            int idInt3, int valueInt3, int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return MemoryDatabase.collect(cursor, keyIfComplete, flags, idStr1, valueStr1, idStr2, valueStr2,
                idStr3, valueStr3, idBA1, valueBA1, idLong1, valueLong1, idLong2, valueLong2, idLong3,
                valueLong3, idInt1, (long) valueInt1, idInt2, (long) valueInt2, idInt3, (long) valueInt3,
                idFloat1, valueFloat1, idDouble1, valueDouble1);
    }

    @Implementation
    protected static long collect400000(long cursor, long keyIfComplete, int flags,
            int idStr1, String valueStr1, int idStr2, String valueStr2,
            int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return MemoryDatabase.collect(cursor, keyIfComplete, flags, idStr1, valueStr1, idStr2, valueStr2,
                idStr3, valueStr3, idStr4, valueStr4);
    }

    @Implementation
    protected static long collect004000(long cursor, long keyIfComplete, int flags,
            int idLong1, long valueLong1, int idLong2, long valueLong2,
            int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return MemoryDatabase.collect(cursor, keyIfComplete, flags, idLong1, valueLong1, idLong2, valueLong2,
                idLong3, valueLong3, idLong4, valueLong4);
    }
}
