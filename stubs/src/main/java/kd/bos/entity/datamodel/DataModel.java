// Stand-in for the platform (kd.bos): a form's data model over one row of the form's entity and its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public DataModel(String entityName) {
        this(new DynamicObject(DynamicObjectType.of(entityName)));
    }

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** The entry that has the field; null for a header field or an unknown one. */
    private DynamicProperty entryOf(String key) {
        for (DynamicProperty entry : dataEntity.getDataEntityType().getProperties().values()) {
            if ("entry".equals(entry.getType()) && entry.getItemType().getProperty(key) != null) {
                return entry;
            }
        }
        return null;
    }

    /** The header field, or else the entry field; null when the form has no such field. */
    public DynamicProperty getProperty(String key) {
        DynamicProperty entry = entryOf(key);
        return dataEntity.containsProperty(key) || entry == null ? dataEntity.getDataEntityType().getProperty(key)
                : entry.getItemType().getProperty(key);
    }

    /** The form's row for a header field, the entry row otherwise. */
    protected DynamicObject rowOf(String key, int row) {
        DynamicProperty entry = entryOf(key);
        if (dataEntity.containsProperty(key) || entry == null) {
            return dataEntity;
        }
        return dataEntity.getDynamicObjectCollection(entry.getName()).get(row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        return rowOf(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /** Sets the value: an id on a base data field selects that row; a multi-reference field takes an array of ids (null clears it). */
    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = rowOf(key, row);
        if ("mref".equals(getProperty(key).getType())) {
            DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
            rows.clear();
            for (Object id : value == null ? new Object[0] : (Object[]) value) {
                rows.addNew().set("fbasedataid", id);
            }
        } else {
            target.set(key, value);
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Adds a row at the end of the entry; returns the new row's index. */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }
}
