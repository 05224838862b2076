// Stand-in for the platform (kd.bos): a code rule, numbering the bills of one entity.
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private final String entityName;

    public CodeRuleInfo(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
