/*
 * Stand-in (see MemoryDatabase): Transaction's native calls. Writes take effect at once, so a
 * commit has nothing left to do; a read transaction is recycled and renewed as ObjectBox asks.
 */
package standin.objectbox;

import io.objectbox.Transaction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Transaction.class)
public class ShadowTransaction {

    @Implementation
    protected long nativeCreateCursor(long transaction, String entityName, Class<?> entityClass) {
        return MemoryDatabase.createCursor(transaction, entityName);
    }

    /**
     * Returns null where ObjectBox reports the changed entity types.
     */
    @Implementation
    protected int[] nativeCommit(long transaction) {
        return null;
    }

    @Implementation
    protected boolean nativeIsReadOnly(long transaction) {
        return MemoryDatabase.<MemoryDatabase.Transaction>get(transaction).readOnly;
    }

    @Implementation
    protected boolean nativeIsActive(long transaction) {
        return !nativeIsRecycled(transaction);
    }

    @Implementation
    protected boolean nativeIsRecycled(long transaction) {
        return MemoryDatabase.<MemoryDatabase.Transaction>get(transaction).recycled;
    }

    @Implementation
    protected void nativeRecycle(long transaction) {
        MemoryDatabase.<MemoryDatabase.Transaction>get(transaction).recycled = true;
    }

    @Implementation
    protected void nativeRenew(long transaction) {
        MemoryDatabase.<MemoryDatabase.Transaction>get(transaction).recycled = false;
    }

    /**
     * Always true here, whatever the thread; ObjectBox checks the thread that created the
     * transaction.
     */
    @Implementation
    protected boolean nativeIsOwnerThread(long transaction) {
        return true;
    }

    @Implementation
    protected void nativeDestroy(long transaction) {
        MemoryDatabase.release(transaction);
    }
}
