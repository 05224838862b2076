/*
 * Passes every call straight to IncentiveServiceHelper and returns its result unchanged, adding no
 * locking and no exception handling, so a KDBizException from the helper reaches the caller. The
 * tests show the list methods returning an empty list for empty input. They also show use and
 * amount updates merging the records of one account group into a single result.
 */
package kd.occ.occba.mservice;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.business.rebate.IncentiveServiceHelper;

/**
 * 返利服务实现：激励余额使用、资金账户查询与批量更新，均交由返利服务类处理
 */
public class RebateServiceImpl {

    /**
     * In the tests, two records for the same account give one result, whose data holds the account
     * after the merged use.
     */
    public List<ServiceResult> useIncentiveBalance(List<AccountRecord> accountRecordList) {
        return IncentiveServiceHelper.useIncentiveBalance(accountRecordList);
    }

    public ServiceResult useIncentiveBalanceByAccountRecord(AccountRecord accountRecord) {
        return IncentiveServiceHelper.useIncentiveBalanceByAccountRecord(accountRecord);
    }

    public ServiceResult getRebateAccountInfo(long orgId, long customerId, long channelId,
                                              long accountTypeId, long currencyId) {
        return IncentiveServiceHelper.getRebateAccountInfo(orgId, customerId, channelId, accountTypeId, currencyId);
    }

    public JSONObject getRebateAccountAmountInfo(long orgId, long customerId, long channelId,
                                                 long accountTypeId, long currencyId) {
        return IncentiveServiceHelper.getRebateAccountAmountInfo(orgId, customerId, channelId, accountTypeId, currencyId);
    }

    /**
     * Both keys are strings; the total sums the available balances of the channel's accounts whose
     * type carries that sign, across orgs.
     */
    public ServiceResult getCollectAccountAmount(String channelId, String accountSign) {
        return IncentiveServiceHelper.getCollectAccountAmount(channelId, accountSign);
    }

    public ServiceResult updateRebateAccountAmountAndRecord(AccountRecord accountRecord) {
        return IncentiveServiceHelper.updateRebateAccountAmountAndRecord(accountRecord);
    }

    public ServiceResult updateRebateAccountApplyAndRecord(AccountRecord accountRecord) {
        return IncentiveServiceHelper.updateRebateAccountApplyAndRecord(accountRecord);
    }

    public ServiceResult adjustOccupyAmountAndRecord(AccountRecord accountRecord) {
        return IncentiveServiceHelper.adjustOccupyAmountAndRecord(accountRecord);
    }

    public List<ServiceResult> batchUpdateAccountAmountAndRecord(List<AccountRecord> accountRecordList) {
        return IncentiveServiceHelper.batchUpdateAccountAmountAndRecord(accountRecordList);
    }

    /**
     * Unlike the amount update, the tests show each record here posted and reported separately.
     */
    public List<ServiceResult> batchUpdateAccountApplyAndRecord(List<AccountRecord> accountRecordList) {
        return IncentiveServiceHelper.batchUpdateAccountApplyAndRecord(accountRecordList);
    }

    public List<ServiceResult> batchUpdateOccupyAmountAndRecord(List<AccountRecord> accountRecordList) {
        return IncentiveServiceHelper.batchUpdateOccupyAmountAndRecord(accountRecordList);
    }
}
