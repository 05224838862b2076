// Stand-in for the product's base module (kd.occ.ocbase): one posting to a rebate (funds) account pool.
package kd.occ.ocbase.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class AccountRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the account's id, set by the pool code once the account is found */
    private long id;
    private long orgId;
    private long channelId;
    private long customerId;
    private long currencyId;
    private long accountType;
    private long receiveChannelId;
    private long officeId;
    private long countryId;
    private long areaDeptId;
    private BigDecimal amount;
    private String billType;
    private String billEntity;
    private String sourceBillNo;
    private long sourceBillId;
    private long sourceEntryId;
    private String poolType;
    private String updateType;
    private boolean updateOccupy;
    private boolean advance;
    private List<ItemSup> supList;

    /**
     * The account's key: org, channel, customer, currency, account type and receive channel, as
     * RebateAccountHelper.getAccountKey builds it from an account row, e.g. "1_2_3_4_5_6".
     */
    public String getKey() {
        return String.format("%d_%d_%d_%d_%d_%d", orgId, channelId, customerId, currencyId, accountType, receiveChannelId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getAccountType() {
        return accountType;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public long getReceiveChannelId() {
        return receiveChannelId;
    }

    public void setReceiveChannelId(long receiveChannelId) {
        this.receiveChannelId = receiveChannelId;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public long getAreaDeptId() {
        return areaDeptId;
    }

    public void setAreaDeptId(long areaDeptId) {
        this.areaDeptId = areaDeptId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillEntity() {
        return billEntity;
    }

    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public void setSourceEntryId(long sourceEntryId) {
        this.sourceEntryId = sourceEntryId;
    }

    public String getPoolType() {
        return poolType;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public boolean isUpdateOccupy() {
        return updateOccupy;
    }

    public void setUpdateOccupy(boolean updateOccupy) {
        this.updateOccupy = updateOccupy;
    }

    public void setAdvance(boolean advance) {
        this.advance = advance;
    }

    public List<ItemSup> getSupList() {
        return supList;
    }

    public void setSupList(List<ItemSup> supList) {
        this.supList = supList;
    }
}
