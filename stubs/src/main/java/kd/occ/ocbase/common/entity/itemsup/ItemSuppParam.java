// Stand-in for the product's base module (kd.occ.ocbase): one quantity change of an item supplement pool.
package kd.occ.ocbase.common.entity.itemsup;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemSuppParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private long settOrgId;
    private long channelId;
    private long itemId;
    private long materialId;
    private long unitId;
    private long auxptyId;
    private long rebateAccountId;
    private String sourceBillNo;
    private String sourceBillEntity;
    private BigDecimal updateQty;

    /**
     * The pool's key: org, channel, item, material, auxpty, unit and rebate account, as
     * ItemSupplementProvider.getGroupKey builds it from a pool row, e.g. "1_2_3_4_5_6_7".
     */
    public String getKey() {
        return String.format("%d_%d_%d_%d_%d_%d_%d", settOrgId, channelId, itemId, materialId, auxptyId, unitId, rebateAccountId);
    }

    public long getSettOrgId() {
        return settOrgId;
    }

    public void setSettOrgId(long settOrgId) {
        this.settOrgId = settOrgId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public long getRebateAccountId() {
        return rebateAccountId;
    }

    public void setRebateAccountId(long rebateAccountId) {
        this.rebateAccountId = rebateAccountId;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public String getSourceBillEntity() {
        return sourceBillEntity;
    }

    public void setSourceBillEntity(String sourceBillEntity) {
        this.sourceBillEntity = sourceBillEntity;
    }

    public BigDecimal getUpdateQty() {
        return updateQty;
    }

    public void setUpdateQty(BigDecimal updateQty) {
        this.updateQty = updateQty;
    }
}
