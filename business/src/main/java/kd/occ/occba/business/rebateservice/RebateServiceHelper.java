/*
 * Checks a batch of account records against the rebate accounts and supplement data queried for
 * them, writes the passing records back, and returns one result list that holds both rejections
 * and successes. It also takes distributed locks, one per distinct record key, and releases them.
 * Keys are deduplicated and sorted in a fixed order, and each key waits up to two minutes for its
 * lock. If any key fails, every lock taken so far is released before the exception is thrown, so
 * the caller receives either the full lock list or none.
 */
package kd.occ.occba.business.rebateservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 对账户池操作的帮助类
 *
 */
public class RebateServiceHelper {

    //2分钟
    private static final long WAIT_TIME = 2 * 60 * 1000;
    private static Log logger = LogFactory.getLog(RebateServiceHelper.class);

    public static List<ServiceResult> getCalculateResults(List<AccountRecord> paramList, 
    		AccountUpdateTypeEnum updateType, boolean isThrowException) {
        // Both overloads pass the same list and flag straight to calculateRebateAccount.
        return calculateRebateAccount(paramList, isThrowException);
    }

    public static List<ServiceResult> getCalculateResults(List<AccountRecord> paramList, boolean isThrowException) {
        return calculateRebateAccount(paramList, isThrowException);
    }


    /**
     * 处理返利相关的核销，未符合条件的加入到resultList
     *
     * @param paramList - 调整数据实体
     * @return - List<ServiceResult>
     */
    private static List<ServiceResult> calculateRebateAccount(List<AccountRecord> paramList, boolean isThrowException) {
        //验证的结果
        int size = CollectionUtils.isEmpty(paramList) ? 0 : paramList.size();
        // Capacity is zero for a null or empty list; rejections from the validation step are added
        // first, then successes.
        List<ServiceResult> serviceResultList = new ArrayList<>(size);

        //查询账户池
        Map<String, DynamicObject> rebateAccountMap = RebateCalculateHelper.getQueryRebateAccountInfoMap(paramList);
        // Both maps are loaded from the full input before filtering, so the validation and the
        // later update work on the same loaded entities.
        Map<String, DynamicObject> suppMap = RebateCalculateHelper.getSupplementInfoMap(paramList);
        //获取合法的返利调整单
        paramList = RebateCalculateHelper.getSatisfiedCalculateRebateList(rebateAccountMap,
                suppMap, paramList, serviceResultList, isThrowException);


        //更新实体对象DB
        RebateCalculateHelper.updateAccountAndSuppItem(rebateAccountMap, suppMap, paramList);
        //构建结果serviceResultList
        RebateCalculateHelper.buildSuccessServiceResultList(paramList, serviceResultList);

        return serviceResultList;
    }

    /**
     * 批量获取分布式锁
     *
     * @param paramList - 调整数据实体
     */
    public static List<DLock> batchCreateDLockList(List<AccountRecord> paramList) {
        // Null or empty input returns a new empty list and takes no locks.
        if (CollectionUtils.isEmpty(paramList)) {
            return new ArrayList<>(0);
        }
        //构建key
        Map<String, AccountRecord> paramMap = paramList.stream()
                .collect(Collectors.toMap(AccountRecord::getKey, p -> p, (k1, k2) -> k1));
        // Records that share a key collapse to the first one, so each key is locked once: keys A,
        // B, A give two locks.
        List<DLock> lockList = new ArrayList<>(paramMap.size());

        logger.info("---------------\u6279\u91cf\u83b7\u53d6\u8d44\u91d1\u9501\u4fe1\u606f\u5f00\u59cb----------------------------");
        // Sorting by org, channel, customer, currency, type and receive channel gives overlapping
        // batches the same lock order, so no two batches can each hold a lock the other is waiting
        // for.
        List<AccountRecord> needDlockList = paramMap.values().stream()
                // 加锁顺序，按组织-渠道-客户-币别-类型-收款渠道排序
                .sorted(Comparator.comparingLong(AccountRecord::getOrgId)
                        .thenComparing(AccountRecord::getChannelId)
                        .thenComparing(AccountRecord::getCustomerId)
                        .thenComparing(AccountRecord::getCurrencyId)
                        .thenComparing(AccountRecord::getAccountType)
                        .thenComparing(AccountRecord::getReceiveChannelId)
                ).collect(Collectors.toList());
        //遍历处理
        for (AccountRecord paramInfo : needDlockList) {
            DLock dLock = DLock.create(paramInfo.getKey());
            try {
                // Waits up to WAIT_TIME, 2 * 60 * 1000 = 120000 ms, for each key.
                boolean isSuccess = dLock.tryLock(WAIT_TIME);
                if (isSuccess) {
                    lockList.add(dLock);
                } else {
                    // A timeout is thrown inside the try block, so it goes through the same
                    // release-and-rethrow path as any other failure.
                    throw new KDBizException("\u672a\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u83b7\u53d6\u5230\u8d44\u91d1\u9501\u3002");
                }
            } catch (Exception e) {
                String errorMessage = "\u6279\u91cf\u83b7\u53d6\u5206\u5e03\u5f0f\u9501\u5931\u8d25\uff0c\u5931\u8d25\u7684\u539f\u56e0\u662f\uff1a" + e;
                logger.error(errorMessage);
                // Locks already held are freed before the new exception is thrown; its message
                // carries the text of the original exception.
                batchReleaseDLockList(lockList);
                throw new KDBizException(errorMessage);
            }
        }
        logger.info("---------------\u6279\u91cf\u83b7\u53d6\u8d44\u91d1\u9501\u4fe1\u606f\u7ed3\u675f----------------------------");
        return lockList;
    }

    /**
     * 批量释放锁
     *
     * @param dLockList - 锁列表
     */
    public static void batchReleaseDLockList(List<DLock> dLockList) {
        // A null or empty list does nothing.
        if (CollectionUtils.isEmpty(dLockList)) {
            return;
        }
        logger.info("---------------\u6279\u91cf\u91ca\u653e\u8d44\u91d1\u9501\u5f00\u59cb----------------------------");
        for (DLock lock : dLockList) {
            // Null entries are skipped; the other locks are unlocked in list order.
            if (lock != null) {
                lock.unlock();
            }
        }
        logger.info("---------------\u6279\u91cf\u91ca\u653e\u8d44\u91d1\u9501\u7ed3\u675f----------------------------");
    }

}
