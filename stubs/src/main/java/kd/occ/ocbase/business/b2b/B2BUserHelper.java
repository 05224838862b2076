// Stand-in for the product's base module (kd.occ.ocbase): the B2B sign-in, read from the store.
package kd.occ.ocbase.business.b2b;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;

public class B2BUserHelper {

    /** The channel the current user signs in for (a channel whose users hold him); 0 when none. */
    public static long getLoginChannelId() {
        DynamicObject channel = BusinessDataServiceHelper.loadSingle("ocdbd_channel", "id",
                new QFilter("users.fbasedataid", "=", UserUtil.getCurrUserId()).toArray());
        return channel == null ? 0L : channel.getLong("id");
    }
}
