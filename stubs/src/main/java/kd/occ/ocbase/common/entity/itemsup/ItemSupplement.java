// Stand-in for the product's base module (kd.occ.ocbase): an item supplement pool as handed back to callers.
package kd.occ.ocbase.common.entity.itemsup;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemSupplement implements Serializable {

    private static final long serialVersionUID = 1L;

    private long supplementId;
    private String supplementNo;
    private long settOrgId;
    private long channelId;
    private long itemId;
    private long materialId;
    private long unitId;
    private long auxptyId;
    private BigDecimal availableQty;

    public long getSupplementId() {
        return supplementId;
    }

    public void setSupplementId(long supplementId) {
        this.supplementId = supplementId;
    }

    public String getSupplementNo() {
        return supplementNo;
    }

    public void setSupplementNo(String supplementNo) {
        this.supplementNo = supplementNo;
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

    public BigDecimal getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(BigDecimal availableQty) {
        this.availableQty = availableQty;
    }
}
