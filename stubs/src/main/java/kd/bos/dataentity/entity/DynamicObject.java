// Stand-in for the platform (kd.bos): an entity row, its values typed by the entity's schema.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getProperties().values()) {
            values.put(property.getName(), property.isCollection()
                    ? new DynamicObjectCollection(property.getItemType(), this) : property.getDefaultValue());
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String field) {
        return type.getProperty(field) != null;
    }

    private DynamicProperty property(String field) {
        DynamicProperty property = type.getProperty(field);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + field);
        }
        return property;
    }

    public Object get(String field) {
        if (field.endsWith("_id") && type.getProperty(field) == null) {
            DynamicObject ref = (DynamicObject) get(field.substring(0, field.length() - 3));
            return ref == null ? 0L : ref.getPkValue();
        }
        int dot = field.indexOf('.');
        if (dot > 0 && type.getProperty(field) == null) {
            Object head = get(field.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(field.substring(dot + 1)) : null;
        }
        return values.get(property(field).getName());
    }

    public void set(String field, Object value) {
        if (field.endsWith("_id") && type.getProperty(field) == null) {
            field = field.substring(0, field.length() - 3);
        }
        DynamicProperty property = property(field);
        if (property.isReference() && value != null && !(value instanceof DynamicObject)) {
            value = reference(property.getTarget(), value);
        } else if (value == null && !property.isCollection()) {
            value = property.getDefaultValue();
        } else if (value instanceof Number && "decimal".equals(property.getType()) && !(value instanceof BigDecimal)) {
            value = new BigDecimal(value.toString());
        } else if (value instanceof Number && "long".equals(property.getType())) {
            value = ((Number) value).longValue();
        } else if (value instanceof Number && "int".equals(property.getType())) {
            value = ((Number) value).intValue();
        } else if (value instanceof String && "date".equals(property.getType())) {
            value = java.sql.Date.valueOf((String) value);
        }
        values.put(field, value);
    }

    /** A reference to a row of the target entity by its id: the stored row, or a row holding the id only. */
    static DynamicObject reference(String target, Object id) {
        DynamicObjectType targetType = DynamicObjectType.of(target);
        Object pk = "string".equals(targetType.getProperty("id").getType()) ? id.toString() : Long.valueOf(id.toString());
        if (Long.valueOf(0L).equals(pk) || "".equals(pk)) {
            return null;
        }
        DynamicObject stored = kd.bos.orm.MemoryStore.find(target, pk);
        if (stored != null) {
            return stored;
        }
        DynamicObject ref = new DynamicObject(targetType);
        ref.values.put("id", pk);
        return ref;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public long getLong(String field) {
        Object value = get(field);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String field) {
        Object value = get(field);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String field) {
        Object value = get(field);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public DynamicObject getDynamicObject(String field) {
        return (DynamicObject) get(field);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String field) {
        return (DynamicObjectCollection) get(field);
    }

    /** A copy whose entries are copied too; references point at the same target rows. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
            } else {
                copy.values.put(entry.getKey(), value);
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new java.util.TreeMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            shown.put(entry.getKey(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return type.getName() + shown;
    }
}
