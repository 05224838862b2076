// Stand-in for the platform (kd.bos): a report list's rows, read from the result data set as rows of the list's entity.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.IReportListModel;

public class ReportListModel implements IReportListModel {

    private final String entityName;
    private final List<Row> rows = new ArrayList<>();
    private final String[] fields;

    public ReportListModel(String entityName, DataSet data) {
        this.entityName = entityName;
        this.fields = data.getRowMeta().getFieldNames();
        data.forEach(rows::add);
    }

    @Override
    public DynamicObject getRowData(int rowIndex) {
        DynamicObject rowData = new DynamicObject(DynamicObjectType.of(entityName));
        for (int i = 0; i < fields.length; i++) {
            if (rowData.containsProperty(fields[i])) {
                rowData.set(fields[i], rows.get(rowIndex).get(i));
            }
        }
        return rowData;
    }
}
