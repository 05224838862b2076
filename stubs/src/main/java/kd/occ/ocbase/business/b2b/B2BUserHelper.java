// Stand-in for the product's base module (kd.occ.ocbase): the B2B sign-in's channel, read from the store.
package kd.occ.ocbase.business.b2b;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class B2BUserHelper {

    /** The channel the current user signs in for; 0 when the user has none. */
    public static long getLoginChannelId() {
        return DynamicObjectUtils.getPkValue(BusinessDataServiceHelper.loadSingle("ocdbd_channeluser", "channel",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray()), "channel");
    }
}
