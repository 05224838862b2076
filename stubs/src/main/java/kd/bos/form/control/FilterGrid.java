// Stand-in for the platform (kd.bos): a filter grid control and the columns it offers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterGrid extends Control {

    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    public FilterGrid(String key) {
        super(key);
    }

    /** Each column: "fieldName" and its other settings. */
    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }
}
