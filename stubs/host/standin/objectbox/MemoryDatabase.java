/*
 * Stand-in for ObjectBox's native database core, which is served for x86_64 Linux only (not for
 * Arm): an in-memory store behind the JNI methods that the app's ObjectBox calls reach. The shadows
 * beside this file hand those calls here, so the ObjectBox Java library, the app's generated
 * cursors and its repository run unchanged on every machine. Each BoxStore gets its own data.
 */
package standin.objectbox;

import io.objectbox.model.Model;
import io.objectbox.model.ModelEntity;
import io.objectbox.model.ModelProperty;
import io.objectbox.model.PropertyType;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public final class MemoryDatabase {

    private static final int PUT_FLAG_FIRST = 1;
    private static final int PUT_FLAG_COMPLETE = 2;

    private static final Map<Long, Object> handles = new HashMap<>();
    private static long nextHandle = 1;

    private MemoryDatabase() {
    }

    static final class Store {
        final Map<String, Entity> entities = new HashMap<>();
    }

    static final class Entity {
        String name;
        boolean noArgConstructor;
        Class<?> type;
        final List<ModelProperty> properties = new ArrayList<>();
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
        long lastId;
    }

    static final class Transaction {
        final long store;
        final boolean readOnly;
        boolean recycled;

        Transaction(long store, boolean readOnly) {
            this.store = store;
            this.readOnly = readOnly;
        }
    }

    static final class Cursor {
        final Entity entity;
        Map<Integer, Object> pending;

        Cursor(Entity entity) {
            this.entity = entity;
        }
    }

    static final class Query {
        final Entity entity;
        final List<Predicate<Map<Integer, Object>>> conditions = new ArrayList<>();
        final List<Comparator<Map<Integer, Object>>> orders = new ArrayList<>();

        Query(Entity entity) {
            this.entity = entity;
        }
    }

    static synchronized long register(Object object) {
        long handle = nextHandle++;
        handles.put(handle, object);
        return handle;
    }

    static synchronized void release(long handle) {
        handles.remove(handle);
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T get(long handle) {
        return (T) handles.get(handle);
    }

    /**
     * Each call starts an empty store and keeps all of its rows in memory, so nothing written
     * outlives the process or shows up in another store, unlike ObjectBox, which keeps the data in
     * files that a later store opened on the same directory reads again.
     */
    static long createStore(byte[] model) {
        Store store = new Store();
        Model parsed = Model.getRootAsModel(ByteBuffer.wrap(model));
        for (int i = 0; i < parsed.entitiesLength(); i++) {
            ModelEntity modelEntity = parsed.entities(i);
            Entity entity = new Entity();
            entity.name = modelEntity.name();
            entity.noArgConstructor = (modelEntity.flags() & 1) != 0;
            for (int j = 0; j < modelEntity.propertiesLength(); j++) {
                entity.properties.add(modelEntity.properties(j));
            }
            store.entities.put(entity.name, entity);
        }
        return register(store);
    }

    static synchronized int registerEntityClass(long storeHandle, String name, Class<?> type) {
        Store store = get(storeHandle);
        Entity entity = store.entities.get(name);
        entity.type = type;
        return store.entities.size();
    }

    /**
     * Only the store and the read-only flag are recorded: puts change the rows at once with
     * nothing to commit or roll back, unlike ObjectBox, where aborting a write transaction drops
     * its changes and a read transaction sees a fixed snapshot.
     */
    static long beginTransaction(long storeHandle, boolean readOnly) {
        return register(new Transaction(storeHandle, readOnly));
    }

    static long createCursor(long transactionHandle, String entityName) {
        Transaction transaction = get(transactionHandle);
        Store store = get(transaction.store);
        return register(new Cursor(store.entities.get(entityName)));
    }

    static int propertyId(long cursorHandle, String name) {
        Cursor cursor = get(cursorHandle);
        for (ModelProperty property : cursor.entity.properties) {
            if (property.name().equals(name)) {
                return (int) property.id().id();
            }
        }
        return 0;
    }

    /**
     * One put may take several collect calls: the first opens the row, the one with the complete
     * flag writes it under the given id, or under the next id when that is 0.
     */
    static synchronized long collect(long cursorHandle, long id, int flags, Object... idValuePairs) {
        Cursor cursor = get(cursorHandle);
        if ((flags & PUT_FLAG_FIRST) != 0 || cursor.pending == null) {
            cursor.pending = new HashMap<>();
        }
        for (int i = 0; i < idValuePairs.length; i += 2) {
            int propertyId = ((Number) idValuePairs[i]).intValue();
            if (propertyId != 0) {
                cursor.pending.put(propertyId, idValuePairs[i + 1]);
            }
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        Entity entity = cursor.entity;
        long key = id != 0 ? id : entity.lastId + 1;
        entity.lastId = Math.max(entity.lastId, key);
        entity.rows.put(key, cursor.pending);
        cursor.pending = null;
        return key;
    }

    static synchronized Object getEntity(long cursorHandle, long key) {
        Cursor cursor = get(cursorHandle);
        Map<Integer, Object> row = cursor.entity.rows.get(key);
        return row == null ? null : toObject(cursor.entity, key, row);
    }

    static synchronized long count(long cursorHandle, long maxCount) {
        Cursor cursor = get(cursorHandle);
        long count = cursor.entity.rows.size();
        return maxCount > 0 ? Math.min(count, maxCount) : count;
    }

    static synchronized void deleteAll(long cursorHandle) {
        Cursor cursor = get(cursorHandle);
        cursor.entity.rows.clear();
    }

    static long createQuery(long storeHandle, String entityName) {
        Store store = get(storeHandle);
        return register(new Query(store.entities.get(entityName)));
    }

    static long addCondition(long queryHandle, int propertyId, Predicate<Object> test) {
        Query query = get(queryHandle);
        query.conditions.add(row -> test.test(row.get(propertyId)));
        return query.conditions.size();
    }

    static void addOrder(long queryHandle, int propertyId, int flags) {
        Query query = get(queryHandle);
        Comparator<Object> values = (a, b) -> {
            if (a instanceof String && b instanceof String) {
                return (flags & QueryBuilder.CASE_SENSITIVE) != 0
                        ? ((String) a).compareTo((String) b)
                        : ((String) a).compareToIgnoreCase((String) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        };
        Comparator<Object> withNulls = (flags & QueryBuilder.NULLS_LAST) != 0
                ? Comparator.nullsLast(values) : Comparator.nullsFirst(values);
        Comparator<Map<Integer, Object>> order = (a, b) -> withNulls.compare(a.get(propertyId), b.get(propertyId));
        query.orders.add((flags & QueryBuilder.DESCENDING) != 0 ? order.reversed() : order);
    }

    static synchronized List<Object> find(long queryHandle) {
        Query query = get(queryHandle);
        List<Map.Entry<Long, Map<Integer, Object>>> found = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : query.entity.rows.entrySet()) {
            if (query.conditions.stream().allMatch(condition -> condition.test(withId(query.entity, row)))) {
                found.add(row);
            }
        }
        for (int i = query.orders.size() - 1; i >= 0; i--) {
            Comparator<Map<Integer, Object>> order = query.orders.get(i);
            found.sort((a, b) -> order.compare(withId(query.entity, a), withId(query.entity, b)));
        }
        List<Object> result = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : found) {
            result.add(toObject(query.entity, row.getKey(), row.getValue()));
        }
        return result;
    }

    /** The stored row with its id property, which the put keeps as the row's key. */
    private static Map<Integer, Object> withId(Entity entity, Map.Entry<Long, Map<Integer, Object>> row) {
        Map<Integer, Object> values = new HashMap<>(row.getValue());
        values.put((int) idProperty(entity).id().id(), row.getKey());
        return values;
    }

    private static ModelProperty idProperty(Entity entity) {
        for (ModelProperty property : entity.properties) {
            if ((property.flags() & 1) != 0) {
                return property;
            }
        }
        throw new IllegalStateException("No id property in " + entity.name);
    }

    /**
     * Builds the object as ObjectBox does: with the no-argument constructor and the fields set by
     * name, or else with the constructor that takes every property in the model's order.
     */
    private static Object toObject(Entity entity, long key, Map<Integer, Object> row) {
        try {
            if (entity.noArgConstructor) {
                Constructor<?> constructor = entity.type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();
                for (ModelProperty property : entity.properties) {
                    Field field = field(entity.type, property.name());
                    field.setAccessible(true);
                    field.set(object, convert(value(property, key, row), field.getType()));
                }
                return object;
            }
            for (Constructor<?> constructor : entity.type.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == entity.properties.size()) {
                    Object[] arguments = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        arguments[i] = convert(value(entity.properties.get(i), key, row), types[i]);
                    }
                    constructor.setAccessible(true);
                    return constructor.newInstance(arguments);
                }
            }
            throw new IllegalStateException("No all-properties constructor in " + entity.type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // Looks further up.
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object value(ModelProperty property, long key, Map<Integer, Object> row) {
        if ((property.flags() & 1) != 0) {
            return key;
        }
        Object value = row.get((int) property.id().id());
        if (value != null && property.type() == PropertyType.Date) {
            return new Date(((Number) value).longValue());
        }
        return value;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            value = 0L;
        }
        if (type == boolean.class || type == Boolean.class) {
            return ((Number) value).longValue() != 0;
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == short.class || type == Short.class) {
            return ((Number) value).shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return ((Number) value).byteValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
