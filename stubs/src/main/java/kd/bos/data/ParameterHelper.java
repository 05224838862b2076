// Stand-in for the platform (kd.bos): reading users' saved list options and bill type parameters, as the project's code calls it.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * The user's list options for the entity: a copy of the form's defaults (no user saves options
     * here). The last argument is not used (the project passes null).
     */
    public static Map<String, Object> getListOptions(long userId, String entityKey, Map<String, Object> defaults,
            Object unused) {
        return defaults == null ? new HashMap<>() : new HashMap<>(defaults);
    }

    /** The parameter stored for a bill form's bill type, or an empty one (defaults) when none is stored. */
    public static DynamicObject getBillTypeParameter(String formId, long billTypeId) {
        DynamicObject parameter = BusinessDataServiceHelper.loadSingle("bos_billtypeparameter", "id",
                new QFilter("formid", "=", formId).and("billtype", "=", billTypeId).toArray());
        return parameter == null ? BusinessDataServiceHelper.newDynamicObject("bos_billtypeparameter") : parameter;
    }
}
