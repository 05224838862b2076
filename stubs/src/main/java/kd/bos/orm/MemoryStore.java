// Stand-in for the platform's database: an in-memory store of entity rows, for the stand-in data services.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Rows are kept with their references reduced to ids; what leaves the store is a fresh copy whose
 * references are filled from the store (two levels deep; a missing target is null).
 */
public final class MemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private MemoryStore() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Empties the store. */
    public static void clear() {
        TABLES.clear();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject row = table(entity).get(pk);
        return row == null ? null : resolve(row.copy(), 2);
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(table(entity).values())) {
            DynamicObject copy = resolve(row.copy(), 2);
            if (QFilter.matchAll(filters, copy)) {
                result.add(copy);
            }
        }
        return result;
    }

    /** Inserts or replaces each row; a row or entry row with id 0 gets a new id. */
    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(obj.getPkValue(), flatten(obj.copy()));
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = query(entity, filters);
        for (DynamicObject row : rows) {
            table(entity).remove(row.getPkValue());
        }
        return rows.size();
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || Long.valueOf(0L).equals(pk) || "".equals(pk)) {
            obj.set("id", newId());
        }
        for (DynamicProperty property : obj.getDataEntityType().getProperties().values()) {
            if ("entry".equals(property.getType())) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    private static DynamicObject flatten(DynamicObject obj) {
        for (DynamicProperty property : obj.getDataEntityType().getProperties().values()) {
            Object value = obj.get(property.getName());
            if (property.isReference() && value != null) {
                DynamicObject bare = new DynamicObject(DynamicObjectType.of(property.getTarget()));
                bare.set("id", ((DynamicObject) value).getPkValue());
                obj.set(property.getName(), bare);
            } else if (property.isCollection()) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    flatten(row);
                }
            }
        }
        return obj;
    }

    /** Fills each reference of the row with the stored target row. */
    public static synchronized DynamicObject resolve(DynamicObject obj, int depth) {
        for (DynamicProperty property : obj.getDataEntityType().getProperties().values()) {
            Object value = obj.get(property.getName());
            if (property.isReference() && value != null) {
                DynamicObject target = table(property.getTarget()).get(((DynamicObject) value).getPkValue());
                obj.set(property.getName(), target == null ? null
                        : depth > 1 ? resolve(target.copy(), depth - 1) : target.copy());
            } else if (property.isCollection()) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    resolve(row, depth);
                }
            }
        }
        return obj;
    }
}
