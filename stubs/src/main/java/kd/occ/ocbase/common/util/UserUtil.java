// Stand-in for the product's base module (kd.occ.ocbase): the signed-in user and his organisation.
package kd.occ.ocbase.common.util;

import kd.bos.context.RequestContext;

public class UserUtil {

    public static long getCurrUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
