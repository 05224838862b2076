// Stand-in for the product's base module (kd.occ.ocbase): channel look-ups, read from the store.
package kd.occ.ocbase.common.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ChannelUtil {

    /** The balance channels ("balancechannel") of the given channels. */
    public static Set<Long> getBalanceChannelIdSet(Collection<Long> channelIds) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject channel : BusinessDataServiceHelper.load("ocdbd_channel", "balancechannel",
                new QFilter("id", "in", channelIds).toArray())) {
            if (channel.getLong("balancechannel_id") != 0L) {
                ids.add(channel.getLong("balancechannel_id"));
            }
        }
        return ids;
    }
}
