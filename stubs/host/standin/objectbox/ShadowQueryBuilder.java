/*
 * Stand-in (see MemoryDatabase): QueryBuilder's native calls for the conditions the app uses.
 */
package standin.objectbox;

import io.objectbox.query.QueryBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QueryBuilder.class)
public class ShadowQueryBuilder {

    @Implementation
    protected long nativeCreate(long store, String entityName) {
        return MemoryDatabase.createQuery(store, entityName);
    }

    /**
     * The builder handle doubles as the query handle; ObjectBox builds a separate native query.
     */
    @Implementation
    protected long nativeBuild(long builder) {
        return builder;
    }

    @Implementation
    protected long nativeEqual(long builder, int propertyId, long value) {
        return MemoryDatabase.addCondition(builder, propertyId,
                stored -> stored != null && ((Number) stored).longValue() == value);
    }

    @Implementation
    protected long nativeGreater(long builder, int propertyId, long value, boolean withEqual) {
        return MemoryDatabase.addCondition(builder, propertyId, stored -> stored != null
                && (withEqual ? ((Number) stored).longValue() >= value : ((Number) stored).longValue() > value));
    }

    @Implementation
    protected void nativeOrder(long builder, int propertyId, int flags) {
        MemoryDatabase.addOrder(builder, propertyId, flags);
    }
}
