// Stand-in for the platform (kd.bos): a form's data model over one new row of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public DataModel(String entityName) {
        this.dataEntity = new DynamicObject(DynamicObjectType.of(entityName));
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

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /** A multi-reference field takes an array of ids (null clears it). */
    @Override
    public void setValue(String key, Object value) {
        if ("mref".equals(dataEntity.getDataEntityType().getProperty(key).getType())) {
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(key);
            rows.clear();
            for (Object id : value == null ? new Object[0] : (Object[]) value) {
                rows.addNew().set("fbasedataid", id);
            }
        } else {
            dataEntity.set(key, value);
        }
    }
}
