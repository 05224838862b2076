// Stand-in for the product's base module (kd.occ.ocbase): channel authorisations (ocdbd_channel_authorize), read from the store.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaleOrderUtil {

    /** The authorisations of the order channel with the supply relation, as rows holding the sale org's id (the callers give no sale org or channel). */
    public static DynamicObjectCollection getChannelAuthColl(Long saleOrgId, long orderChannelId, Long saleChannelId,
            String supplyRelation) {
        QFilter filter = new QFilter("orderchannel", "=", orderChannelId).and("supplyrelation", "=", supplyRelation);
        return QueryServiceHelper.query("ocdbd_channel_authorize", "saleorg", filter.toArray());
    }

    /** The first of those authorisations; null when none. */
    public static DynamicObject getDefaultChannelAuthDynObj(Long saleOrgId, long orderChannelId, Long saleChannelId,
            String supplyRelation) {
        DynamicObjectCollection rows = getChannelAuthColl(saleOrgId, orderChannelId, saleChannelId, supplyRelation);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
