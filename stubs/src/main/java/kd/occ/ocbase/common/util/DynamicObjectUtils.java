// Stand-in for the product's base module (kd.occ.ocbase): null-safe reads and writes on entity rows.
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A null row reads as empty: id 0, "" for strings, false, zero. Reference fields read the
 * referenced row's id.
 */
public class DynamicObjectUtils {

    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : toLong(obj.getPkValue());
    }

    /** The id of the row that the reference field {@code key} points at. */
    public static long getPkValue(DynamicObject obj, String key) {
        return obj == null ? 0L : toLong(obj.get(key));
    }

    /** The id, as a string, of the row that the reference field {@code key} points at. */
    public static String getStrPkValue(DynamicObject obj, String key) {
        Object value = obj == null ? null : obj.get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? "" : value.toString();
    }

    public static String getString(DynamicObject obj, String key) {
        Object value = obj == null ? null : obj.get(key);
        return value == null ? "" : value.toString();
    }

    public static boolean getBoolean(DynamicObject obj, String key) {
        return obj != null && obj.getBoolean(key);
    }

    public static BigDecimal getBigDecimal(DynamicObject obj, String key) {
        BigDecimal value = obj == null ? null : obj.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }

    /** Points the reference field {@code key} at the row with this id (0 clears it). */
    public static void setDynamicObjectLPkValue(DynamicObject obj, String key, long id) {
        if (obj != null) {
            obj.set(key, id);
        }
    }

    public static List<DynamicObject> convertDynamicObjList(DynamicObject[] objs) {
        return objs == null ? new ArrayList<>(0) : new ArrayList<>(Arrays.asList(objs));
    }

    /** Copies every value but the id from source to target, entry rows included (as new rows). */
    public static void copyPropertiesWithOutId(DynamicObject target, DynamicObject source) {
        for (String key : source.getDynamicObjectType().getProperties().keySet()) {
            if ("id".equals(key) || !target.containsProperty(key)) {
                continue;
            }
            Object value = source.get(key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copyPropertiesWithOutId(rows.addNew(), row);
                }
            } else {
                target.set(key, value);
            }
        }
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("-?\\d+")) {
            return Long.parseLong((String) value);
        }
        return 0L;
    }
}
