/*
 * Turns money-income bills into rebate account records and sends them to the rebate service, one
 * batch per audit or unaudit call. getAccountRecordList keeps only bills whose money type has the
 * update flag and builds one record per entry through createAccountRecord, then sets the pool type
 * and the balance-adjust update type. Unaudit builds the same records as audit with every amount
 * negated, so for any bill the two calls send amounts of opposite sign.
 */
package kd.occ.occba.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;

public class MoneyIncomeHelper {

    private MoneyIncomeHelper() {

    }

    /**
     * Audit path: amounts keep the sign chosen from the money type alone, and the rebate service
     * is not called when CommonUtils.isNull reports the built list as empty.
     */
    public static void batchUpdateRebateAccountListByAudit(DynamicObject[] billDynObjs) {

        List<AccountRecord> accountRecordList = getAccountRecordList(billDynObjs, false);
        if (!CommonUtils.isNull(accountRecordList)) {
            RebateServiceInvokeHelper.getRebateServiceResultList(accountRecordList);
        }
    }

    /**
     * Unaudit path: isNegate is true, so an entry that audit sent as 100 is sent here as -100.
     */
    public static void batchUpdateRebateAccountListByUnAudit(DynamicObject[] billDynObjs) {

        List<AccountRecord> accountRecordList = getAccountRecordList(billDynObjs, true);
        if (!CommonUtils.isNull(accountRecordList)) {
            RebateServiceInvokeHelper.getRebateServiceResultList(accountRecordList);
        }
    }

    /**
     * Returns one record per entry of each bill whose money type has isupdatemoney set. Null or
     * empty input gives an empty list. isNegate flips the sign of every amount.
     */
    private static List<AccountRecord> getAccountRecordList(DynamicObject[] billDynObjs, boolean isNegate) {

        // Null or empty input returns before any bill is read.
        if (CommonUtils.isNull(billDynObjs)) {
            return new ArrayList<>(0);
        }
        // 收款单入账，按分录入账
        List<AccountRecord> accountRecordList = new ArrayList<>(billDynObjs.length * 10);
        for (DynamicObject billDynObj : billDynObjs) {
            // 款项类型非勾选入账，不做账户处理。
            boolean isUpdateMoney = DynamicObjectUtils.getBoolean(billDynObj.getDynamicObject("moneytypeid"), "isupdatemoney");
            // Bills without the flag add no records, so a batch made only of such bills ends with
            // no service call.
            if (isUpdateMoney) {
                // 按分录生成入账记录，区分渠道账户与品牌账户
                DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection("entryentity");
                // The test ignores case, and any other pool value, including null, falls to the
                // brands pool.
                boolean isChannel = AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(billDynObj.getString("pooltype"));
                String poolType = isChannel ? AccountPoolTypeEnum.CHANNEL.getValue() : AccountPoolTypeEnum.BRANDS.getValue();
                for (DynamicObject recEntryDynObj : entryColl) {
                    AccountRecord accountRecord = createAccountRecord(billDynObj, recEntryDynObj, isNegate);
                    accountRecord.setPoolType(poolType);
                    accountRecord.setUpdateType(AccountUpdateTypeEnum.balanceAdjust.getValue());
                    accountRecordList.add(accountRecord);
                }
            }
        }
        return accountRecordList;
    }

    /**
     * The amount can be negated twice: money type update type "1" negates it, then isNegate
     * negates it again, so recamount 50 with update type "1" gives -50 on audit and 50 on unaudit.
     */
    private static AccountRecord createAccountRecord(DynamicObject billDynObj, DynamicObject recEntryDynObj, boolean isNegate) {
        AccountRecord accountRecord = new AccountRecord();
        // 资金账户类型
        long accountTypeId = DynamicObjectUtils.getPkValue(billDynObj, "moneyaccountid");
        // 入账金额取分录收款金额 recamount
        BigDecimal recAmount = recEntryDynObj.getBigDecimal("recamount");
        // 款项类型更新类型为"1"时，入账金额取负值
        String updateType = DynamicObjectUtils.getString(billDynObj.getDynamicObject("moneytypeid"), "updatetype");
        if ("1".equals(updateType)) {
            recAmount = recAmount.negate();
        }
        accountRecord.setBillType("E");
        accountRecord.setBillEntity("occba_moneyincome");
        // 品牌账户使用“客户+组织+渠道”维度，渠道账户使用渠道+结算渠道维度。
        if (AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(billDynObj.getString("pooltype"))) {
            accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(recEntryDynObj, "settlechannel"));
        } else {
            accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(billDynObj, "paycustomerid"));
            accountRecord.setOrgId(DynamicObjectUtils.getPkValue(recEntryDynObj, "settleorgid"));
        }
        accountRecord.setSourceBillNo(billDynObj.getString("billno"));

        accountRecord.setChannelId(DynamicObjectUtils.getPkValue(billDynObj, "paychannelid"));
        accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(billDynObj));
        accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(recEntryDynObj));
        accountRecord.setAccountType(accountTypeId);
        // isNegate is applied after the money-type sign, so it flips whatever sign that step left.
        if (isNegate) {
            accountRecord.setAmount(recAmount.negate());
        } else {
            accountRecord.setAmount(recAmount);
        }
        accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(billDynObj, "currencyid"));
        return accountRecord;
    }
}
