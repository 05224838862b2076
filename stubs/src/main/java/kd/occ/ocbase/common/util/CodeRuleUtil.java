// Stand-in for the product's base module (kd.occ.ocbase): new bill numbers from the entity's code rule.
package kd.occ.ocbase.common.util;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleUtil {

    /** The next number of the entity. */
    public static String getCodeRule(String entityName) {
        CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(entityName, null, null);
        return CodeRuleServiceHelper.getNumber(codeRule, null);
    }

    /** The next {@code size} numbers of the entity, in order. */
    public static String[] batchCreateNumber(String entityName, int size) {
        String[] numbers = new String[size];
        for (int i = 0; i < size; i++) {
            numbers[i] = getCodeRule(entityName);
        }
        return numbers;
    }
}
