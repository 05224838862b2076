// Stand-in for the platform (kd.bos): the cache of form configurations, as the project's code calls it.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {

    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    private FormMetadataCache() {
    }

    /** One config per form id: the same id always gives the same instance. */
    public static FormConfig getFormConfig(String formId) {
        return CONFIGS.computeIfAbsent(formId, id -> new FormConfig());
    }
}
