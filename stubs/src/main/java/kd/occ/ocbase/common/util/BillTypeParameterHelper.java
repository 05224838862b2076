// Stand-in for the product's base module (kd.occ.ocbase): reads a bill type's parameter.
package kd.occ.ocbase.common.util;

import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;

public class BillTypeParameterHelper {

    public static DynamicObject getBillTypeParameter(String formId, long billTypeId) {
        return ParameterHelper.getBillTypeParameter(formId, billTypeId);
    }
}
