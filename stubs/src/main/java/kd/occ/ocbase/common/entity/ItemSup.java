// Stand-in for the product's base module (kd.occ.ocbase): one item line of an account record.
package kd.occ.ocbase.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemSup implements Serializable {

    private static final long serialVersionUID = 1L;

    private long itemId;
    private long materialId;
    private long unitId;
    private long auxptyId;
    private BigDecimal updateQty;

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

    public BigDecimal getUpdateQty() {
        return updateQty;
    }

    public void setUpdateQty(BigDecimal updateQty) {
        this.updateQty = updateQty;
    }
}
