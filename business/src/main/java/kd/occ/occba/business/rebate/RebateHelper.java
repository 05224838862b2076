/*
 * Rejects an adjustment to an account that another unaudited balance-adjustment bill already
 * adjusts. It loads the bills of the same org, of the given bill type numbers and with status
 * other than C, excluding pkValue, that have an entry for the customer. It then scans every entry
 * for an exact match on customer, account type, currency and channel, and throws a KDBizException
 * that names the first match and its bill number. If nothing matches it returns normally.
 */
package kd.occ.occba.business.rebate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 余额调整单辅助类
 */
public class RebateHelper {

    /**
     * 调整账户存在判断：同组织、给定单据类型的其他未审核余额调整单中，已有分录调整同一账户（客户+资金账户类型+币别+渠道）时抛出异常
     *
     * @param pkValue 当前单据主键
     * @param orgId 组织
     * @param customerId 客户
     * @param accountTypeId 资金账户类型
     * @param currencyId 币别
     * @param channelId 渠道
     * @param billTypeNumbers 单据类型编码
     */
    public static void checkAdjustAccountExist(long pkValue, long orgId, long customerId, long accountTypeId, long currencyId,
            long channelId, String[] billTypeNumbers) {
        QFilter filter = new QFilter("org", "=", orgId);
        // This filter only narrows which bills are loaded; a bill can pass it through one entry
        // while another entry differs, so the loop checks all four keys again per entry.
        filter.and(new QFilter("entryentity.customer", "=", customerId));
        filter.and(new QFilter("billtype.number", "in", billTypeNumbers));
        filter.and(new QFilter("billstatus", "!=", "C"));
        // Excluding the current key keeps a saved bill from matching its own entries.
        filter.and(new QFilter("id", "!=", pkValue));
        DynamicObject[] adjustBills = BusinessDataServiceHelper.load("occba_balanceadjust",
                "billno,entryentity.customer,entryentity.accounttype,entryentity.currency,entryentity.channel", filter.toArray());
        for (DynamicObject adjustBill : adjustBills) {
            for (DynamicObject adjustInfo : adjustBill.getDynamicObjectCollection("entryentity")) {
                // All four ids must be equal; an entry that differs only in currency or channel is
                // allowed.
                if (DynamicObjectUtils.getPkValue(adjustInfo, "customer") == customerId
                        && DynamicObjectUtils.getPkValue(adjustInfo, "accounttype") == accountTypeId
                        && DynamicObjectUtils.getPkValue(adjustInfo, "currency") == currencyId
                        && DynamicObjectUtils.getPkValue(adjustInfo, "channel") == channelId) {
                    // The message takes the names of the matching entry's customer, account type,
                    // currency and channel and the bill number of the bill that holds it.
                    throw new KDBizException(String.format("客户为【%s】，资金账户类型为【%s】，币别为【%s】，渠道为【%s】的账户已存在于未审核的调整单【%s】中，不允许重复调整。",
                            DynamicObjectUtils.getString(adjustInfo.getDynamicObject("customer"), "name"),
                            DynamicObjectUtils.getString(adjustInfo.getDynamicObject("accounttype"), "name"),
                            DynamicObjectUtils.getString(adjustInfo.getDynamicObject("currency"), "name"),
                            DynamicObjectUtils.getString(adjustInfo.getDynamicObject("channel"), "name"),
                            adjustBill.getString("billno")));
                }
            }
        }
    }
}
