// Stand-in for the platform (kd.bos): a bill's data model over one row of the bill's entity; a change of value fires propertyChanged on the form's plug-ins.
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class BillModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final List<AbstractBillPlugIn> plugIns;

    BillModel(DynamicObject dataEntity, List<AbstractBillPlugIn> plugIns) {
        this.dataEntity = dataEntity;
        this.plugIns = plugIns;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The entry that has the field; null for a header field or an unknown one. */
    private DynamicProperty entryOf(String key) {
        for (DynamicProperty entry : dataEntity.getDataEntityType().getProperties().values()) {
            if ("entry".equals(entry.getType()) && entry.getItemType().getProperty(key) != null) {
                return entry;
            }
        }
        return null;
    }

    /** The header field, or else the entry field; null when the bill has no such field. */
    DynamicProperty getProperty(String key) {
        DynamicProperty entry = entryOf(key);
        return dataEntity.containsProperty(key) || entry == null ? dataEntity.getDataEntityType().getProperty(key)
                : entry.getItemType().getProperty(key);
    }

    /** The bill for a header field, the entry row otherwise. */
    private DynamicObject rowOf(String key, int row) {
        DynamicProperty entry = entryOf(key);
        if (dataEntity.containsProperty(key) || entry == null) {
            return dataEntity;
        }
        return dataEntity.getDynamicObjectCollection(entry.getName()).get(row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        return rowOf(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /** Sets the value (an id on a base data field selects that row) and, when it changed, fires propertyChanged. */
    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = rowOf(key, row);
        Object oldValue = target.get(key);
        target.set(key, value);
        if (!same(oldValue, target.get(key))) {
            ChangeData change = new ChangeData(target, target == dataEntity ? -1 : row);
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

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Adds a row at the end of the entry and fires afterAddRow; returns the new row's index. */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        int index = rows.size() - 1;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(dataEntity.getDataEntityType().getProperty(entryKey),
                new RowDataEntity[] {new RowDataEntity(index)});
        for (AbstractBillPlugIn plugIn : plugIns) {
            plugIn.afterAddRow(args);
        }
        return index;
    }
}
