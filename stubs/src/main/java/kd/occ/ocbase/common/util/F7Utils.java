// Stand-in for the product's base module (kd.occ.ocbase): F7 filter helpers.
package kd.occ.ocbase.common.util;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class F7Utils {

    /** Enabled rows only. */
    public static QFilter getEnableFilter() {
        return new QFilter("enable", "=", "1");
    }

    /** Adds the filter to the ones the F7 list already has. */
    public static void addF7Filter(BeforeF7SelectEvent event, QFilter filter) {
        ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
    }
}
