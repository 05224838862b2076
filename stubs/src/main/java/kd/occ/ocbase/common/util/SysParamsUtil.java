// Stand-in for the product's base module (kd.occ.ocbase): the product's system parameters, read from the store.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SysParamsUtil {

    /** Whether the business-org fields are in use; false when the parameter was never saved. */
    public static boolean isBusinessOrg() {
        DynamicObject params = BusinessDataServiceHelper.loadSingle("ocbase_sysparams", "isbusinessorg", null);
        return params != null && params.getBoolean("isbusinessorg");
    }
}
