/*
 * Stand-in (see MemoryDatabase): BoxStore's native calls.
 */
package standin.objectbox;

import io.objectbox.BoxStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BoxStore.class)
public class ShadowBoxStore {

    @Implementation
    protected static long nativeCreateWithFlatOptions(byte[] options, byte[] model) {
        // The options, such as the database directory, are ignored here, unlike ObjectBox, which
        // opens files there.
        return MemoryDatabase.createStore(model);
    }

    @Implementation
    protected static int nativeRegisterEntityClass(long store, String entityName, Class<?> entityClass) {
        return MemoryDatabase.registerEntityClass(store, entityName, entityClass);
    }

    @Implementation
    protected static long nativeBeginTx(long store) {
        return MemoryDatabase.beginTransaction(store, false);
    }

    @Implementation
    protected static long nativeBeginReadTx(long store) {
        return MemoryDatabase.beginTransaction(store, true);
    }

    @Implementation
    protected static void nativeDelete(long store) {
        MemoryDatabase.release(store);
    }
}
