// Stand-in for the platform (kd.bos): a bill's data model; a change of value fires propertyChanged and an added row afterAddRow on the form's plug-ins.
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class BillModel extends DataModel {

    private final List<AbstractBillPlugIn> plugIns;

    BillModel(DynamicObject dataEntity, List<AbstractBillPlugIn> plugIns) {
        super(dataEntity);
        this.plugIns = plugIns;
    }

    /** Sets the value and, when it changed, fires propertyChanged. */
    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = rowOf(key, row);
        Object oldValue = target.get(key);
        super.setValue(key, value, row);
        if (!same(oldValue, target.get(key))) {
            ChangeData change = new ChangeData(target, target == getDataEntity() ? -1 : row);
            PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key), new ChangeData[] {change});
            for (AbstractBillPlugIn plugIn : plugIns) {
                plugIn.propertyChanged(args);
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Adds a row at the end of the entry and fires afterAddRow. */
    @Override
    public int createNewEntryRow(String entryKey) {
        int index = super.createNewEntryRow(entryKey);
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(getDataEntity().getDataEntityType().getProperty(entryKey),
                new RowDataEntity[] {new RowDataEntity(index)});
        for (AbstractBillPlugIn plugIn : plugIns) {
            plugIn.afterAddRow(args);
        }
        return index;
    }
}
