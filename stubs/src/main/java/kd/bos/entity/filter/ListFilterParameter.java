// Stand-in for the platform (kd.bos): the filters of a list's show parameter, as the project's code calls it.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        // A mutable copy: callers pass fixed-size lists (Arrays.asList) and later filters get added.
        this.qFilters = qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters);
    }
}
