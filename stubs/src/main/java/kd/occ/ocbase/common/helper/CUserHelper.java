// Stand-in for the product's base module (kd.occ.ocbase): the current user's channels, read from the store.
package kd.occ.ocbase.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;

public class CUserHelper {

    /** The channels whose users hold the current user. */
    public static List<Long> getAuthorizedChannelIdList(boolean includeSub) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject channel : BusinessDataServiceHelper.load("ocdbd_channel", "id",
                new QFilter("users.fbasedataid", "=", UserUtil.getCurrUserId()).toArray())) {
            ids.add(channel.getLong("id"));
        }
        return ids;
    }
}
