// Stand-in for the platform (kd.bos): organisation queries, reading bos_org rows (functions, company) from the store.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

    /** Whether the organisation has the function (its comma-separated "orgfunctions"). */
    public static boolean checkOrgFunction(long orgId, String orgFunction) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        return org != null && ("," + org.getString("orgfunctions") + ",").contains("," + orgFunction + ",");
    }

    /** The company the organisation belongs to (id, number, name); empty when none. */
    public static Map<String, Object> getCompanyByOrg(long orgId, boolean includeSelf, boolean onlyEnable) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        DynamicObject company = org == null ? null : org.getDynamicObject("company");
        Map<String, Object> map = new HashMap<>();
        if (company != null) {
            map.put("id", company.getPkValue());
            map.put("number", company.getString("number"));
            map.put("name", company.getString("name"));
        }
        return map;
    }
}
