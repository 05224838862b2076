// Stand-in for the platform (kd.bos): plain queries on the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * The matching rows as flat rows holding only the selected fields (comma separated); a reference field
     * holds the id of the row it points at.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType source = DynamicObjectType.of(entityName);
        DynamicObjectType type = new DynamicObjectType(entityName);
        String[] fields = selectFields.split(",");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
            DynamicProperty property = source.getProperty(fields[i]);
            type.addProperty(fields[i], property.isReference()
                    ? DynamicObjectType.of(property.getTarget()).getProperty("id").getType() : property.getType());
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : MemoryStore.query(entityName, filters)) {
            DynamicObject flat = new DynamicObject(type);
            for (String field : fields) {
                Object value = row.get(field);
                flat.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flat);
        }
        return result;
    }
}
