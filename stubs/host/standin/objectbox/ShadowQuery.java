/*
 * Stand-in (see MemoryDatabase): Query's native calls.
 */
package standin.objectbox;

import io.objectbox.query.Query;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(Query.class)
public class ShadowQuery {

    /**
     * Offset and limit are ignored here; ObjectBox applies them to the results.
     */
    @Implementation
    protected List<Object> nativeFind(long query, long cursor, long offset, long limit) {
        return MemoryDatabase.find(query);
    }

    @Implementation
    protected long nativeCount(long query, long cursor) {
        return MemoryDatabase.find(query).size();
    }
}
