// Stand-in for the platform (kd.bos): reading users' saved list options and bill type parameters, as the project's code calls it.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParameterHelper {

    /** Saved options per "userId|entityKey". */
    private static final Map<String, Map<String, Object>> SAVED = new ConcurrentHashMap<>();

    private ParameterHelper() {
    }

    /**
     * A copy of the defaults with the user's saved options for the entity laid over them.
     * The last argument is not used (the project passes null).
     */
    public static Map<String, Object> getListOptions(long userId, String entityKey, Map<String, Object> defaults,
            Object unused) {
        Map<String, Object> options = defaults == null ? new HashMap<>() : new HashMap<>(defaults);
        Map<String, Object> saved = SAVED.get(userId + "|" + entityKey);
        if (saved != null) {
            options.putAll(saved);
        }
        return options;
    }

    /** Saves a user's list options for an entity (for the example and tests). */
    public static void saveListOptions(long userId, String entityKey, Map<String, Object> options) {
        SAVED.put(userId + "|" + entityKey, new HashMap<>(options));
    }

    /** The parameter stored for a bill form's bill type, or an empty one (defaults) when none is stored. */
    public static DynamicObject getBillTypeParameter(String formId, long billTypeId) {
        DynamicObject parameter = BusinessDataServiceHelper.loadSingle("bos_billtypeparameter", "id",
                new QFilter("formid", "=", formId).and("billtype", "=", billTypeId).toArray());
        return parameter == null ? BusinessDataServiceHelper.newDynamicObject("bos_billtypeparameter") : parameter;
    }
}
