/*
 * Enumerates four calculation types, each pairing a display name localized through ResManager with
 * a one-letter code from "A" to "D". The static getName(String) turns a stored code back into its
 * display name.
 */
package kd.occ.occba.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum CalculationTypeEnum {
    USEAMOUNT(ResManager.loadKDString("单据使用", "CalculationTypeEnum_0", "occ-occpic-common", new Object[0]), "A"),
    ONLYUPDATEACCOUNT(ResManager.loadKDString("仅更新账户余额", "CalculationTypeEnum_1", "occ-occpic-common", new Object[0]), "B"),
    OCCUPYAMOUNT(ResManager.loadKDString("更新占用", "CalculationTypeEnum_2", "occ-occpic-common", new Object[0]), "C"),
    USEAMOUNTRELEASE(ResManager.loadKDString("单据使用释放", "CalculationTypeEnum_3", "occ-occpic-common", new Object[0]), "D");

    private String value;
    private String name;

    private CalculationTypeEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches codes case-insensitively, so "c" finds OCCUPYAMOUNT. A null or unknown code matches
     * nothing and returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (CalculationTypeEnum type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                name = type.name;
            }
        }

        return name;
    }
}
