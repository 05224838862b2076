// Stand-in for the product's base module (kd.occ.ocbase): the supply relation of a channel authorisation.
package kd.occ.ocbase.common.enums.channel;

public enum ChannelSupplyRelation {
    /** 供货渠道 */
    SUPPLY_CHANNEL("1");

    private final String value;

    ChannelSupplyRelation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
