// Stand-in for the product's base module (kd.occ.ocbase): the pool type of a rebate account.
package kd.occ.ocbase.common.enums;

public enum AccountPoolTypeEnum {
    /** 品牌资金池：按组织+客户记账 */
    BRANDS("A"),
    /** 渠道资金池：按收款渠道记账 */
    CHANNEL("B");

    private final String value;

    AccountPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
