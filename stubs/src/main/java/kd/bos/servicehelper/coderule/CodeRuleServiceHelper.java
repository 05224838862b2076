// Stand-in for the platform (kd.bos): code-rule numbers, from a counter per entity.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static CodeRuleInfo getCodeRule(String entityName, DynamicObject dataEntity, String orgId) {
        return new CodeRuleInfo(entityName);
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject dataEntity) {
        return nextNumber(codeRule.getEntityName());
    }

    /** The next number of the entity: its name in upper case and a six-digit sequence. */
    private static String nextNumber(String entityName) {
        long next = COUNTERS.computeIfAbsent(entityName, key -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entityName.toUpperCase(), next);
    }
}
