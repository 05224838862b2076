// Stand-in for the platform (kd.bos): the filters of a report query.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final List<QFilter> headFilters = new ArrayList<>();

    /** The filters the user set on the list's column headers. */
    public List<QFilter> getHeadFilters() {
        return headFilters;
    }
}
