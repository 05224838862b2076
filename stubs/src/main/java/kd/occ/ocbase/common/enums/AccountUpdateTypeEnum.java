// Stand-in for the product's base module (kd.occ.ocbase): how an account record changes its account.
package kd.occ.ocbase.common.enums;

/**
 * Codes are compared ignoring case with AccountRecord.getUpdateType(); any other code is posted
 * as a settlement payment.
 */
public enum AccountUpdateTypeEnum {
    /** 余额调整 */
    balanceAdjust("A"),
    /** 余额占用 */
    amountOccupy("B"),
    /** 占用释放 */
    amountRelease("C"),
    /** 余额使用 */
    useAmount("D"),
    /** 使用释放 */
    useAmountRelease("E");

    private final String value;

    AccountUpdateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
