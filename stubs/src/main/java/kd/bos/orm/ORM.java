// Stand-in for the platform (kd.bos): the ORM entry point, over the in-memory store.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject queryOne(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
