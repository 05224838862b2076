// Stand-in for the platform (kd.bos): whether a report list column can be sorted and filtered on its header.
package kd.bos.report.events;

public class SortAndFilterEvent {

    private final String columnName;
    private boolean filter;

    public SortAndFilterEvent(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
