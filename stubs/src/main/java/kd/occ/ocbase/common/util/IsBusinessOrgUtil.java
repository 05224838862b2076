// Stand-in for the product's base module (kd.occ.ocbase): the promotion-deploy rows that stand in for hidden business-org fields.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class IsBusinessOrgUtil {

    public static DynamicObject[] hideBusinessOrg() {
        return BusinessDataServiceHelper.load("ocdbd_promotiondeploy", "id,number,countryarea", null);
    }
}
