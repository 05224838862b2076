// Stand-in for the product's base module (kd.occ.ocbase): a rebate account's keys and amounts, as handed back to callers.
package kd.occ.ocbase.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Getters are read by fastjson when a result holding this account is turned into JSON.
 */
public class RebateAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private long orgId;
    private long customerId;
    private long channelId;
    private long accountTypeId;
    private long currencyId;
    private BigDecimal balance;
    private BigDecimal occupyAmount;
    private BigDecimal availableAmount;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getAccountTypeId() {
        return accountTypeId;
    }

    public void setAccountTypeId(long accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getOccupyAmount() {
        return occupyAmount;
    }

    public void setOccupyAmount(BigDecimal occupyAmount) {
        this.occupyAmount = occupyAmount;
    }

    public BigDecimal getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(BigDecimal availableAmount) {
        this.availableAmount = availableAmount;
    }
}
