// Stand-in for the platform (kd.bos): permission queries, reading the users' granted organisations (perm_userpermorg) from the store.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

    /** The organisations where the user holds the permission item on the entity. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId, boolean includeSub) {
        QFilter filter = new QFilter("user", "=", userId).and("entity", "=", entityNum).and("permitem", "=", permItemId);
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : BusinessDataServiceHelper.load("perm_userpermorg", "org", filter.toArray())) {
            orgIds.add(grant.getLong("org_id"));
        }
        return new HasPermOrgResult(orgIds);
    }
}
