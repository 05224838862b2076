// Stand-in for the product's base module (kd.occ.ocbase): channel authorisations (ocdbd_channel_authorize), read from the store.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaleOrderUtil {

    /** The authorisations of the order channel with the supply relation (the callers give no sale org or channel). */
    public static DynamicObjectCollection getChannelAuthColl(Long saleOrgId, long orderChannelId, Long saleChannelId,
            String supplyRelation) {
        QFilter filter = new QFilter("orderchannel", "=", orderChannelId).and("supplyrelation", "=", supplyRelation);
        DynamicObjectCollection rows = new DynamicObjectCollection(DynamicObjectType.of("ocdbd_channel_authorize"), null);
        for (DynamicObject row : BusinessDataServiceHelper.load("ocdbd_channel_authorize", "saleorg", filter.toArray())) {
            rows.add(row);
        }
        return rows;
    }

    /** The first of those authorisations; null when none. */
    public static DynamicObject getDefaultChannelAuthDynObj(Long saleOrgId, long orderChannelId, Long saleChannelId,
            String supplyRelation) {
        DynamicObjectCollection rows = getChannelAuthColl(saleOrgId, orderChannelId, saleChannelId, supplyRelation);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
