/*
 * Enumerates eight record update types with codes "A" to "H". Each display name is loaded through
 * ResManager under keys RecordUpdateTypeEnum_0 to RecordUpdateTypeEnum_7 in the occ-occpic-common
 * resource project. The static getName(String) turns a stored code back into its display name.
 */
package kd.occ.occba.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum RecordUpdateTypeEnum {

    JSZF(ResManager.loadKDString("结算支付", "RecordUpdateTypeEnum_0", "occ-occpic-common", new Object[0]), "A"),
    /**
     * JLSY, YETZ and APPLY are declared across the wrapped lines that follow and take codes "C",
     * "D" and "E", so the codes stay consecutive.
     */
    YEDJ(ResManager.loadKDString("余额冻结", "RecordUpdateTypeEnum_1", "occ-occpic-common", new Object[0]), "B"), JLSY(
            ResManager.loadKDString("激励使用", "RecordUpdateTypeEnum_2", "occ-occpic-common", new Object[0]), "C"), YETZ(
            ResManager.loadKDString("余额调整", "RecordUpdateTypeEnum_3", "occ-occpic-common", new Object[0]), "D"), APPLY(
                    ResManager.loadKDString("资金使用", "RecordUpdateTypeEnum_4", "occ-occpic-common", new Object[0]),
                    "E"),
    DDBG(ResManager.loadKDString("订单变更", "RecordUpdateTypeEnum_5", "occ-occpic-common", new Object[0]), "F"),

    YESF(ResManager.loadKDString("余额释放", "RecordUpdateTypeEnum_6", "occ-occpic-common", new Object[0]), "G"),

    DJSF(ResManager.loadKDString("单据释放", "RecordUpdateTypeEnum_7", "occ-occpic-common", new Object[0]), "H");

    private String value;

    private String name;

    private RecordUpdateTypeEnum(String name, String value) {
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
     * Compares every constant without stopping early, so with duplicate codes the last match would
     * win. With the current unique codes, getName("h") returns DJSF's name, and null input returns
     * null.
     */
    public static String getName(String value) {
        String name = null;
        for (RecordUpdateTypeEnum type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                name = type.name;
            }
        }
        return name;
    }
}
