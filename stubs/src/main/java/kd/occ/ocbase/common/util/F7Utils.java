// Stand-in for the product's base module (kd.occ.ocbase): F7 selector helpers.
package kd.occ.ocbase.common.util;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class F7Utils {

    /** Adds the filter to the selector list's filters. */
    public static void addF7Filter(BeforeF7SelectEvent e, QFilter filter) {
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
    }
}
