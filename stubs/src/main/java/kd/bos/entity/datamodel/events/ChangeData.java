// Stand-in for the platform (kd.bos): one changed value of a property-changed event.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {

    private final DynamicObject dataEntity;
    private final int rowIndex;

    /** @param rowIndex the entry row, -1 for a header field */
    public ChangeData(DynamicObject dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    /** The row (the bill for a header field) whose value changed. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
