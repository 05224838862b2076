// Stand-in for the platform (kd.bos): one field of an entity type, read from the schema file.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    /** long, int, string, decimal, boolean, date, ref, mref or entry */
    private final String type;
    /** target entity of a reference; null otherwise */
    private final String target;
    /** row type of an entry or multi-reference field */
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String type, String target) {
        this.name = name;
        this.type = type;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    /** The schema gives no captions: the field's name stands for its display name. */
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(name);
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isReference() {
        return "ref".equals(type);
    }

    public boolean isCollection() {
        return "entry".equals(type) || "mref".equals(type);
    }

    public Object getDefaultValue() {
        switch (type) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return java.math.BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "string":
                return "";
            default:
                return null;
        }
    }
}
