/*
 * Lists six update types with fixed, non-localized Chinese names and codes "A" to "F". They cover
 * settlement, balance adjustment, and order deduction, occupation and release.
 */
package kd.occ.occba.common.enums;

public enum ItemSupUpdateTypeEnum {
    reimbursement("报销结算", "A"),
    balanceadjust("余额调整", "B"),
    orderreduce("订单审核扣减", "C"),
    orderoccupy("订单占用", "D"),

    orderrelease("订单释放", "E"),
    orderreducerelease("订单反审核释放", "F");

    private String value;

    private String name;

    private ItemSupUpdateTypeEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Case-insensitive lookup from code to name; null or unknown codes return null.
     */
    public static String getName(String value) {
        String name = null;
        for (ItemSupUpdateTypeEnum type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                name = type.name;
            }
        }
        return name;
    }
}
