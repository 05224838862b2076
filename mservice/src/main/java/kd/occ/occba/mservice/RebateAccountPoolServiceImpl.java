/*
 * Runs the rebate fund-pool operations under distributed locks built from the incoming account
 * records. The five single-operation methods wrap a helper call in execute, which reports 200 on
 * success and 500 with the message when a KDBizException escapes; any other exception still
 * propagates. The three batch methods go through calculate, which returns the results of rejected
 * records followed by the results of the records that were calculated. Locks are created before
 * both paths and released in finally, so the helpers run only while the records' locks are held.
 */
package kd.occ.occba.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.business.rebate.RebateAccountHelper;
import kd.occ.occba.business.rebateservice.RebateCalculateHelper;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;
import kd.occ.occba.common.enums.CalculationTypeEnum;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;
import kd.occ.occba.mservice.api.RebateAccountPoolService;

/**
 * 资金池服务实现：加账户锁后调用对应的业务帮助类，结束时释放锁
 */
public class RebateAccountPoolServiceImpl implements RebateAccountPoolService {

    @Override
    public ServiceResult settlementPayment(List<AccountRecord> accountRecordList) {
        return execute(accountRecordList, () -> RebateAccountHelper.settlementPayment(accountRecordList));
    }

    @Override
    public ServiceResult balanceAdjustment(List<AccountRecord> accountRecordList) {
        return execute(accountRecordList,
                () -> RebateAccountHelper.balanceAdjustment(accountRecordList, RecordUpdateTypeEnum.YETZ));
    }

    @Override
    public ServiceResult balanceOccupy(List<AccountRecord> accountRecordList) {
        // Occupy and release share one helper and the OCCUPYAMOUNT column and differ only in the
        // record update type; in the tests, occupying 40 on a balance of 100 gives 100/40/60, and
        // releasing 15 then gives 100/25/75.
        return execute(accountRecordList, () -> RebateAccountHelper.balanceOccupyOrRelease(accountRecordList,
                RecordUpdateTypeEnum.YEDJ, CalculationTypeEnum.OCCUPYAMOUNT));
    }

    @Override
    public ServiceResult releaseOccupy(List<AccountRecord> accountRecordList) {
        return execute(accountRecordList, () -> RebateAccountHelper.balanceOccupyOrRelease(accountRecordList,
                RecordUpdateTypeEnum.YESF, CalculationTypeEnum.OCCUPYAMOUNT));
    }

    @Override
    public ServiceResult usebalance(List<AccountRecord> accountRecordList) {
        // Use works on USEAMOUNT; with the record's updateOccupy set, the tests show balance and
        // occupation falling together, e.g. 100/40 minus 30 gives 70/10.
        return execute(accountRecordList, () -> RebateAccountHelper.balanceOccupyOrRelease(accountRecordList,
                RecordUpdateTypeEnum.APPLY, CalculationTypeEnum.USEAMOUNT));
    }

    @Override
    public void updateRebateAccountPool(List<AccountRecord> accountRecordList) {
        // With true, a rejected record throws a KDBizException to the caller instead of becoming a
        // result, so nothing is returned.
        calculate(accountRecordList, true);
    }

    @Override
    public List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList) {
        return calculate(accountRecordList, false);
    }

    @Override
    public List<ServiceResult> batchUpdateRebateAccountList(List<AccountRecord> accountRecordList) {
        return calculate(accountRecordList, false);
    }

    /**
     * 批量计算：校验入参后按更新类型更新资金池，返回被拒记录的结果及每张单据的成功结果
     */
    private static List<ServiceResult> calculate(List<AccountRecord> paramList, boolean isThrowException) {
        // Locks are taken before the try, so a failure while creating them leaves no release to
        // run.
        List<DLock> lockList = RebateServiceHelper.batchCreateDLockList(paramList);
        try {
            List<ServiceResult> serviceResultList = new ArrayList<>();
            // Records that fail validation are added to serviceResultList as error results and
            // left out of the returned list, so rejected bills come first in the combined output.
            List<AccountRecord> calculateList =
                    RebateCalculateHelper.getCalculateAccountParams(paramList, serviceResultList, isThrowException);
            serviceResultList.addAll(RebateServiceHelper.getCalculateResults(calculateList, isThrowException));
            return serviceResultList;
        } finally {
            RebateServiceHelper.batchReleaseDLockList(lockList);
        }
    }

    /**
     * 加锁执行单次服务，成功返回200，业务异常返回500及其信息
     */
    private static ServiceResult execute(List<AccountRecord> paramList, Runnable job) {
        List<DLock> lockList = RebateServiceHelper.batchCreateDLockList(paramList);
        ServiceResult serviceResult = new ServiceResult();
        try {
            job.run();
            serviceResult.setSuccess(true);
            serviceResult.setCode(200);
        } catch (KDBizException e) {
            serviceResult.setSuccess(false);
            serviceResult.setCode(500);
            serviceResult.setErrorMsg(e.getMessage());
        } finally {
            RebateServiceHelper.batchReleaseDLockList(lockList);
        }
        return serviceResult;
    }
}
