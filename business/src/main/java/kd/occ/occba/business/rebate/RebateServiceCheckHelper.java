/*
 * Validates AccountRecord inputs for the fund-pool services. Both public batch methods go through
 * batchCheck, which rejects a null or empty list and then checks each record in order. The first
 * bad record therefore aborts the whole batch with a KDBizException before later records are
 * looked at. getErrorMessage holds the rules and returns an empty string when a record passes.
 * checkSourceBillValues turns a non-empty message into the exception, prefixed with the source
 * bill number when the record has one.
 */
package kd.occ.occba.business.rebate;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 资金池服务入参校验
 */
public class RebateServiceCheckHelper {

    /**
     * 批量校验资金账户入参（结算付款、余额占用/释放、余额调整），遇到第一条不合法的记录即抛出异常
     *
     * @param paramList 资金账户入参
     */
    public static void batchCheckAccountRecordValues(List<AccountRecord> paramList) {
        batchCheck(paramList);
    }

    /**
     * 批量校验激励余额入参（使用、占用、调整、可用额度更新），遇到第一条不合法的记录即抛出异常
     *
     * @param paramList 资金账户入参
     */
    public static void batchCheckSourceBillValues(List<AccountRecord> paramList) {
        batchCheck(paramList);
    }

    /**
     * 校验单条入参，不合法时抛出异常
     *
     * @param accountRecord 资金账户入参
     * @param isCheckBillNo 是否校验来源单据编号（按单据分组处理时需要）
     */
    public static void checkSourceBillValues(AccountRecord accountRecord, boolean isCheckBillNo) {
        // An empty message means every rule passed, and the method returns without throwing.
        String errorMessage = getErrorMessage(accountRecord, isCheckBillNo);
        if (StringUtils.isEmpty(errorMessage)) {
            return;
        }
        // The bill number, when given, tells the caller which record failed.
        if (accountRecord != null && StringUtils.isNotEmpty(accountRecord.getSourceBillNo())) {
            errorMessage = String.format("单据编码为%s：%s", accountRecord.getSourceBillNo(), errorMessage);
        }
        throw new KDBizException(errorMessage);
    }

    /**
     * 获取单条入参的校验错误信息
     *
     * @param accountRecord 资金账户入参
     * @param isCheckBillNo 是否校验来源单据编号（按单据分组处理时需要）
     * @return 错误信息，校验通过时为空串
     */
    public static String getErrorMessage(AccountRecord accountRecord, boolean isCheckBillNo) {
        // Rules run in a fixed order and only the first failure is returned: a record with a null
        // amount and account type 0 reports the amount.
        if (accountRecord == null) {
            return ResManager.loadKDString("资金池接口入参记录不允许为空。", "RebateServiceCheckHelper_1", "occ-occba-business", new Object[0]);
        }
        if (isCheckBillNo && StringUtils.isEmpty(accountRecord.getSourceBillNo())) {
            return ResManager.loadKDString("来源单据编号不允许为空。", "RebateServiceCheckHelper_2", "occ-occba-business", new Object[0]);
        }
        if (accountRecord.getAmount() == null) {
            return ResManager.loadKDString("金额不允许为空。", "RebateServiceCheckHelper_3", "occ-occba-business", new Object[0]);
        }
        // The flow record takes the bill entity, or derives it from the bill type.
        if (StringUtils.isEmpty(accountRecord.getBillType()) && StringUtils.isEmpty(accountRecord.getBillEntity())) {
            return ResManager.loadKDString("单据类型与单据标识不允许同时为空。", "RebateServiceCheckHelper_4", "occ-occba-business", new Object[0]);
        }
        // Ids are primitive longs here, so zero or any negative value counts as missing.
        if (accountRecord.getAccountType() <= 0) {
            return ResManager.loadKDString("资金账户类型不允许为空。", "RebateServiceCheckHelper_5", "occ-occba-business", new Object[0]);
        }
        if (accountRecord.getCurrencyId() <= 0) {
            return ResManager.loadKDString("结算币别不允许为空。", "RebateServiceCheckHelper_6", "occ-occba-business", new Object[0]);
        }
        // An empty pool type means a brand pool; any other value is stored on a new account as is.
        String poolType = accountRecord.getPoolType();
        // Matching ignores case, and equalsIgnoreCase(null) is false, so a null pool type counts
        // as brand. For example "X" is neither channel nor brand and is echoed in the message.
        boolean isChannel = AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(poolType);
        if (!isChannel && StringUtils.isNotEmpty(poolType) && !AccountPoolTypeEnum.BRANDS.getValue().equalsIgnoreCase(poolType)) {
            return String.format(ResManager.loadKDString("资金池类型[%s]不正确。", "RebateServiceCheckHelper_7", "occ-occba-business", new Object[0]), poolType);
        }
        // A channel pool needs a receive channel but not org or customer; a brand pool, including
        // an empty type, needs org and customer but not a receive channel.
        if (isChannel) {
            if (accountRecord.getReceiveChannelId() <= 0) {
                return ResManager.loadKDString("渠道资金池的收款渠道不允许为空。", "RebateServiceCheckHelper_8", "occ-occba-business", new Object[0]);
            }
        } else {
            if (accountRecord.getOrgId() <= 0) {
                return ResManager.loadKDString("品牌资金池的组织不允许为空。", "RebateServiceCheckHelper_9", "occ-occba-business", new Object[0]);
            }
            if (accountRecord.getCustomerId() <= 0) {
                return ResManager.loadKDString("品牌资金池的客户不允许为空。", "RebateServiceCheckHelper_10", "occ-occba-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * 批量校验，遇到第一条不合法的记录即抛出异常
     *
     * @param paramList 资金账户入参
     */
    private static void batchCheck(List<AccountRecord> paramList) {
        // CollectionUtils.isEmpty is true for both null and an empty list.
        if (CollectionUtils.isEmpty(paramList)) {
            throw new KDBizException(ResManager.loadKDString("资金池接口入参不允许为空。", "RebateServiceCheckHelper_0", "occ-occba-business", new Object[0]));
        }
        // No caller groups by bill number here, so the bill number is not required.
        for (AccountRecord accountRecord : paramList) {
            // A null element fails with the null-record message and gets no bill-number prefix,
            // because the prefix needs a non-null record.
            checkSourceBillValues(accountRecord, false);
        }
    }
}
