/*
 * Runs the static operations that read or change rebate and incentive account balances for an
 * AccountRecord. The batch entry points check source bill values, collapse records that share a
 * group key into one record with the summed amount, and then send each merged record through a
 * single-record operation. The apply batch path skips the merge step. Every balance-changing call
 * takes a reentrant distributed lock keyed by org, customer, channel, account type, currency and
 * receiving channel, delegates to IncentiveBalanceHelper, and wraps the returned account as a
 * successful ServiceResult holding a RebateAccount. Read paths build the same result without
 * locking, or sum the available amounts of one channel's accounts for an account sign.
 */
package kd.occ.occba.business.rebate;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.RebateAccount;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.common.enums.CalculationTypeEnum;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 返利服务类
 */
public class IncentiveServiceHelper {

    /**
     * Lock wait time in milliseconds: 180 * 1000 = 180000. The same value is formatted into every
     * timeout message.
     */
    private static final long WAIT_TIME = 180 * 1000;
    /**
     * Shared logger, written to only when a locked operation fails, just before the exception is
     * rewrapped.
     */
    private static Log logger = LogFactory.getLog(IncentiveBalanceHelper.class);

    /**
     * 批量使用激励余额
     * 该方法接收一个AccountRecord列表，对每个AccountRecord进行资金返利账户的使用操作
     * 如果传入的列表为空，则返回一个空的ServiceResult列表
     *
     * @param accountRecordList 包含资金返利账户使用记录的列表
     * @return 包含每个账户使用结果的ServiceResult列表
     * @throws KDBizException 如果在使用资金返利账户时发生错误，则抛出KDBizException
     */
    public static List<ServiceResult> useIncentiveBalance(List<AccountRecord> accountRecordList) {
        // CollectionUtils.isEmpty treats null the same as an empty list, so neither one reaches
        // validation or locking.
        if (CollectionUtils.isEmpty(accountRecordList)) {
            // 如果传入的列表为空，返回一个空的ServiceResult列表
            return new ArrayList<>(0);
        }
        // 检查源单值是否合法
        RebateServiceCheckHelper.batchCheckSourceBillValues(accountRecordList);
        // 获取使用激励余额的结果列表
        return getUseIncentiveBalanceResultList(accountRecordList);
    }


    /**
     * Single-record variant that skips merging. A null record gives a bare ServiceResult with
     * code, data and success left at their defaults, rather than an exception.
     */
    public static ServiceResult useIncentiveBalanceByAccountRecord(AccountRecord accountRecord) {
        if (accountRecord == null) {
            return new ServiceResult();
        }
        // Validates with the second argument false, whereas the batch path validates through
        // batchCheckSourceBillValues.
        RebateServiceCheckHelper.checkSourceBillValues(accountRecord, false);
        return getUseIncentiveBalanceResult(accountRecord);
    }

    /**
     * Read-only lookup, so no distributed lock is taken. The five ids select one account.
     */
    public static ServiceResult getRebateAccountInfo(long orgId, long customerId, long channelId,
                                                     long accountTypeId, long currencyId) {
        // 查询资金返利账户
        DynamicObject accountInfo = IncentiveBalanceHelper.queryRebateAccountInfo(orgId, customerId, channelId,
                accountTypeId, currencyId);
        // A missing account is reported by throwing, not by an unsuccessful ServiceResult.
        if (accountInfo == null) {
            throw new KDBizException(ResManager.loadKDString("\u6240\u67e5\u8be2\u7684\u8d44\u91d1\u8d26\u6237\u4e0d\u5b58\u5728\u3002", "IncentiveServiceHelper_0",
                    "occ-occba-business", new Object[]{}));
        }
        return buildSuccessResultByAccount(accountInfo);
    }

    /**
     * Same lookup and result as getRebateAccountInfo, but the ServiceResult is serialized to JSON
     * text and parsed back, so the caller gets a generic JSONObject keyed by the serialized field
     * names.
     */
    public static JSONObject getRebateAccountAmountInfo(long orgId, long customerId, long channelId,
                                                        long accountTypeId, long currencyId) {
        // 查询资金返利账户
        DynamicObject accountInfo = IncentiveBalanceHelper.queryRebateAccountInfo(orgId, customerId, channelId,
                accountTypeId, currencyId);
        if (accountInfo == null) {
            throw new KDBizException(ResManager.loadKDString("\u6240\u67e5\u8be2\u7684\u8d44\u91d1\u8d26\u6237\u4e0d\u5b58\u5728\u3002", "IncentiveServiceHelper_0",
                    "occ-occba-business", new Object[]{}));
        }
        ServiceResult serviceResult = buildSuccessResultByAccount(accountInfo);
        return JSONObject.parseObject(serviceResult.toJSONString());
    }

    /**
     * @param accountRecordList 账户记录列表，包含了需要使用激励余额的相关信息
     * @return 返回使用激励余额的结果列表，每个元素为一个ServiceResult对象，表示调用资金账户使用服务的结果
     * @throws KDBizException 如果在处理过程中发生错误，抛出业务异常，包含错误信息
     * @Desc 合并账户记录后逐组使用激励余额
     */
    public static List<ServiceResult> getUseIncentiveBalanceResultList(List<AccountRecord> accountRecordList) {
        // 初始化结果列表，大小与账户记录列表相同
        List<ServiceResult> serviceResultList = new ArrayList<>(accountRecordList.size());
        // 合并离散账户记录，以减少对资金账户的重复操作
        List<AccountRecord> mergeList = mergeAccountRecordList(accountRecordList);
        // 遍历合并后的账户记录列表，逐个使用资金账户服务，并将结果添加到结果列表中
        for (AccountRecord accountRecord : mergeList) {
            // Each merged group makes its own locked call. If one group throws, the exception
            // propagates at once, later groups are not processed and no partial list is returned.
            // The result count equals the number of distinct group keys, for example five records
            // in two groups give two results, in the grouping map's iteration order rather than
            // input order.
            ServiceResult serviceResult = getUseIncentiveBalanceResult(accountRecord);
            serviceResultList.add(serviceResult);
        }
        return serviceResultList;
    }

    /**
     * @param accountRecord:使用资金返利账户请求参数
     * @Desc:使用资金返利账户
     */
    private static ServiceResult getUseIncentiveBalanceResult(AccountRecord accountRecord) {
        // Bill type "C" or bill entity "occba_balanceadjust", matched case-insensitively, is recorded as a
        // balance adjustment. Any other value, including null, is recorded as JLSY. The
        // calculation type is always USEAMOUNT.
        RecordUpdateTypeEnum recordUpdateType = RecordUpdateTypeEnum.JLSY;
        if ("C".equalsIgnoreCase(accountRecord.getBillType())
                || "occba_balanceadjust".equalsIgnoreCase(accountRecord.getBillEntity())) {
            // 如果业务类型为C或余额调整单，则记录类型为余额调整
            recordUpdateType = RecordUpdateTypeEnum.YETZ;
        }
        return rebateAccountUseServiceWithDLock(
                accountRecord, recordUpdateType, CalculationTypeEnum.USEAMOUNT);
    }

    /**
     * @param accountRecord,recordUpdateType,calculationType
     * @Desc:资金账户使用服务，加分布式锁
     */
    private static ServiceResult rebateAccountUseServiceWithDLock(AccountRecord accountRecord,
                                                                  RecordUpdateTypeEnum recordUpdateType, CalculationTypeEnum calculationType) {
        // The lock key leaves out bill type and bill entity. Merged groups that differ only in
        // those fields therefore share one lock and run one after another, as do the other locked
        // updates on the same account.
        DLock lock = createAccountRecordDlock(accountRecord, getUpdateRebateFlowRecordDLOCKDesc());
        // The body runs only if the lock is acquired within WAIT_TIME. The finally block unlocks
        // only in that branch, so unlock is never called on a lock that was not obtained.
        if (lock.tryLock(WAIT_TIME)) {
            try {
                // 获取资金账户业务数据
                DynamicObject rebateAccount = IncentiveBalanceHelper.calculateBalanceAndOccupyAmount(accountRecord, recordUpdateType, calculationType);
                // The helper returns the updated account object, and the snapshot in the result is
                // built from that object, not from a fresh query.
                return buildSuccessResultByAccount(rebateAccount);
            } catch (Exception e) {
                // Every exception, including a KDBizException from the helper, is logged and
                // replaced by a new KDBizException carrying only its message, so the original type
                // and stack trace do not reach the caller.
                logger.error("\u66f4\u65b0\u6fc0\u52b1\u4f59\u989d\u4f7f\u7528\u670d\u52a1\u5931\u8d25\uff1a" + e);
                // 抛出异常
                throw new KDBizException(e.getMessage());
            } finally {
                // 释放锁资源
                lock.unlock();
            }
        } else {
            // Reached only when the lock is not obtained within WAIT_TIME. The value 180000 fills
            // the message's first placeholder.
            throw new KDBizException(String.format(
                    ResManager.loadKDString("\u66f4\u65b0\u6fc0\u52b1\u4f59\u989d\u4f7f\u7528\u670d\u52a1\u7b49\u5f85\u8d85\u65f6\u3010%1$s ms\u3011\uff0c\u5efa\u8bae\u7a0d\u540e\u91cd\u8bd5\u3002", "IncentiveServiceHelper_1",
                            "occ-occba-business", new Object[]{}), WAIT_TIME));

        }
    }


    /**
     * @param accountRecord 账户记录对象，包含资金变动信息等
     * @return 返回一个ServiceResult对象，表示更新操作的结果
     * @throws KDBizException 如果在更新过程中发生异常，抛出业务异常
     * @Description 更新资金账户余额与流水记录
     */
    public static ServiceResult updateRebateAccountAmountAndRecord(AccountRecord accountRecord) {
        // 创建一个分布式锁，以确保在处理账户记录时不会发生并发冲突
        DLock lock = createAccountRecordDlock(accountRecord, getUpdateRebateFlowRecordDLOCKDesc());
        // 尝试获取锁，如果在180,000毫秒内未能获取到锁，则抛出异常
        if (lock.tryLock(WAIT_TIME)) {
            // The try block always returns or throws, so the throw after this if runs only when
            // tryLock fails, even though there is no else branch.
            try {
                // 调用方法更新资金账户的金额和记录流水
                DynamicObject accountInfo = IncentiveBalanceHelper.adjustRebateAccountAmountAndRecord(accountRecord);
                // 构建成功的服务结果对象，并返回
                return buildSuccessResultByAccount(accountInfo);
            } catch (Exception e) {
                // 记录错误日志，并重新抛出异常
                logger.error("\u66f4\u65b0\u8d44\u91d1\u8d26\u6237\u4f59\u989d\u4e0e\u8bb0\u5f55\u6d41\u6c34\u5931\u8d25\uff0c\u539f\u56e0\u662f" + e);
                // The lock is still released by the finally block before this exception leaves the
                // method.
                throw new KDBizException(e.getMessage());
            } finally {
                // 最终释放锁，无论是否发生异常
                lock.unlock();
            }
        }
        // 获取锁超时后，抛出超时异常
        throw new KDBizException(String.format(
                ResManager.loadKDString("\u66f4\u65b0\u6fc0\u52b1\u4f59\u989d\u4e0e\u6d41\u6c34\u670d\u52a1\u7b49\u5f85\u8d85\u65f6\u3010%1$s ms\u3011\uff0c\u5efa\u8bae\u7a0d\u540e\u91cd\u8bd5", "IncentiveServiceHelper_2",
                        "occ-occba-business", new Object[]{}), WAIT_TIME));
    }

    /**
     * @param accountRecord 账户记录对象，包含资金变动的详细信息
     * @return 返回一个ServiceResult对象，表示操作的结果
     * @throws KDBizException 如果更新过程中发生错误，则抛出KDBizException
     *                        <p>
     *                        这个方法的主要目的是更新资金账户的使用余额和流水记录。它通过获取分布式锁来确保在多线程环境中的数据一致性。
     */
    public static ServiceResult updateRebateAccountApplyAndRecord(AccountRecord accountRecord) {
        // 创建分布式锁，以确保在处理账户记录时的线程安全
        DLock lock = createAccountRecordDlock(accountRecord, getUpdateRebateFlowRecordDLOCKDesc());
        // 尝试在指定时间内获取锁
        if (lock.tryLock(WAIT_TIME)) {
            // Uses the same lock key and description as the other update paths, so apply, amount
            // and occupy updates on one account never run at the same time while holding the lock.
            try {
                // 调用IncentiveBalanceHelper方法，更新资金使用余额和流水记录
                DynamicObject accountInfo = IncentiveBalanceHelper.adjustRebateAccountApplyAndRecord(accountRecord);
                // 构建并返回成功的服务结果
                return buildSuccessResultByAccount(accountInfo);
            } catch (Exception e) {
                // 记录错误日志
                logger.error("\u66f4\u65b0\u8d44\u91d1\u4f7f\u7528\u8d26\u6237\u4f59\u989d\u4e0e\u8bb0\u5f55\u6d41\u6c34\u5931\u8d25\uff0c\u539f\u56e0:" + e);
                // 抛出异常
                throw new KDBizException(e.getMessage());
            } finally {
                // 释放锁，以确保资源被正确释放
                lock.unlock();
            }
        }
        // 如果在规定时间内未能获取锁，则抛出超时异常
        throw new KDBizException(String.format(
                ResManager.loadKDString("\u66f4\u65b0\u8d44\u91d1\u4f7f\u7528\u4f59\u989d\u4e0e\u6d41\u6c34\u670d\u52a1\u7b49\u5f85\u8d85\u65f6\u3010%1$s ms\u3011\uff0c\u5efa\u8bae\u7a0d\u540e\u91cd\u8bd5", "IncentiveServiceHelper_8",
                        "occ-occba-business", new Object[]{}), WAIT_TIME));
    }

    /**
     * Occupied-amount adjustment with the same lock, log and rewrap pattern. On timeout it reuses
     * message key IncentiveServiceHelper_2, the same key as updateRebateAccountAmountAndRecord.
     */
    public static ServiceResult adjustOccupyAmountAndRecord(AccountRecord accountRecord) {
        DLock lock = createAccountRecordDlock(accountRecord, getUpdateRebateFlowRecordDLOCKDesc());
        if (lock.tryLock(WAIT_TIME)) {
            try {
                DynamicObject accountInfo = IncentiveBalanceHelper.adjustOccupyAmountAndRecord(accountRecord);
                return buildSuccessResultByAccount(accountInfo);
            } catch (Exception e) {
                logger.error("\u66f4\u65b0\u8d44\u91d1\u8d26\u6237\u5360\u7528\u91d1\u989d\u4e0e\u8bb0\u5f55\u6d41\u6c34\u5931\u8d25\uff0c\u539f\u56e0\u662f" + e);
                throw new KDBizException(e.getMessage());
            } finally {
                lock.unlock();
            }
        } else {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("\u66f4\u65b0\u6fc0\u52b1\u4f59\u989d\u4e0e\u6d41\u6c34\u670d\u52a1\u7b49\u5f85\u8d85\u65f6\u3010%1$s ms\u3011\uff0c\u5efa\u8bae\u7a0d\u540e\u91cd\u8bd5",
                            "IncentiveServiceHelper_2", "occ-occba-business", new Object[]{}), WAIT_TIME));
        }
    }

    /**
     * 批量更新资金账户占用金额和记录流水
     */
    public static List<ServiceResult> batchUpdateOccupyAmountAndRecord(List<AccountRecord> accountRecordList) {
        // A null or empty list returns an empty list before any validation runs.
        if (CollectionUtils.isEmpty(accountRecordList)) {
            return new ArrayList<>(0);
        }
        RebateServiceCheckHelper.batchCheckSourceBillValues(accountRecordList);
        return updateOccupyAmountAndRecordList(accountRecordList);
    }


    /**
     * Merges first and then makes one locked adjustOccupyAmountAndRecord call per group. Result
     * count and order follow the groups, as in getUseIncentiveBalanceResultList.
     */
    private static List<ServiceResult> updateOccupyAmountAndRecordList(List<AccountRecord> accountRecordList) {
        List<ServiceResult> serviceResultList = new ArrayList<>(accountRecordList.size());
        List<AccountRecord> mergeList = mergeAccountRecordList(accountRecordList);
        for (AccountRecord accountRecord : mergeList) {
            ServiceResult serviceResult = adjustOccupyAmountAndRecord(accountRecord);
            serviceResultList.add(serviceResult);
        }
        return serviceResultList;
    }

    /**
     * Batch form of updateRebateAccountAmountAndRecord: empty input returns early, otherwise all
     * records are validated before any update starts.
     */
    public static List<ServiceResult> batchUpdateAccountAmountAndRecord(List<AccountRecord> accountRecordList) {
        if (CollectionUtils.isEmpty(accountRecordList)) {
            return new ArrayList<>(0);
        }
        RebateServiceCheckHelper.batchCheckSourceBillValues(accountRecordList);
        return updateAccountAmountAndRecordList(accountRecordList);
    }

    /**
     * Batch form of updateRebateAccountApplyAndRecord. Validation covers the whole list before the
     * first locked call.
     */
    public static List<ServiceResult> batchUpdateAccountApplyAndRecord(List<AccountRecord> accountRecordList) {
        if (CollectionUtils.isEmpty(accountRecordList)) {
            return new ArrayList<>(0);
        }
        RebateServiceCheckHelper.batchCheckSourceBillValues(accountRecordList);
        return updateAccountApplyAndRecordList(accountRecordList);
    }

    /**
     * Records sharing a group key are summed into one call, so the helper sees one combined amount
     * per account, bill type or entity, and currency.
     */
    private static List<ServiceResult> updateAccountAmountAndRecordList(List<AccountRecord> accountRecordList) {
        List<ServiceResult> serviceResultList = new ArrayList<>(accountRecordList.size());
        List<AccountRecord> mergeList = mergeAccountRecordList(accountRecordList);
        for (AccountRecord accountRecord : mergeList) {
            ServiceResult serviceResult = updateRebateAccountAmountAndRecord(accountRecord);
            serviceResultList.add(serviceResult);
        }
        return serviceResultList;
    }

    /**
     * Unlike the other batch paths, records are not merged. Each input record gets its own locked
     * call in input order, so results match the input one to one until the first exception stops
     * the loop.
     */
    private static List<ServiceResult> updateAccountApplyAndRecordList(List<AccountRecord> accountRecordList) {
        List<ServiceResult> serviceResultList = new ArrayList<>(accountRecordList.size());
        for (AccountRecord accountRecord : accountRecordList) {
            ServiceResult serviceResult = updateRebateAccountApplyAndRecord(accountRecord);
            serviceResultList.add(serviceResult);
        }
        return serviceResultList;
    }

    /**
     * 合并离散的账户记录列表
     *
     * @param accountRecordList 账户记录列表
     * @return 返回合并后的账户记录列表
     */
    private static List<AccountRecord> mergeAccountRecordList(List<AccountRecord> accountRecordList) {
        // 如果输入列表为空，则返回一个空列表
        if (CollectionUtils.isEmpty(accountRecordList)) {
            // Guard for direct calls. The public batch entry points already return before reaching
            // this point on empty input.
            return new ArrayList<>(0);
        }
        // 初始化一个新的列表来保存合并后的记录
        List<AccountRecord> mergeList = new ArrayList<>(accountRecordList.size());
        // 根据特定规则将账户记录分组
        Map<String, List<AccountRecord>> groupMap = accountRecordList.stream()
                .collect(Collectors.groupingBy(accountRecord -> getGroupKey(accountRecord)));

        // 遍历分组后的账户记录
        for (Map.Entry<String, List<AccountRecord>> entry : groupMap.entrySet()) {
            // 获取每个分组中的账户记录列表
            List<AccountRecord> mapValueList = entry.getValue();
            // 计算分组中所有账户记录的总金额
            BigDecimal totalAmount = mapValueList.stream()
                    .map(AccountRecord::getAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // 克隆分组中的第一个账户记录，并更新其金额为总金额
            AccountRecord mergeAccountRecord = (AccountRecord) SerializationUtils.clone(mapValueList.get(0));
            // Records with the same group key collapse into one. The merged record is a serialized
            // copy of the first record in its group, so every field except the amount comes from
            // that first record. For example, amounts 100, -30 and 50 give one record with amount
            // 120. Every amount must be non-null, because BigDecimal.add throws
            // NullPointerException on null. The caller's records are never modified.
            mergeAccountRecord.setAmount(totalAmount);
            // 将合并后的记录添加到列表中
            mergeList.add(mergeAccountRecord);
        }
        // 返回合并后的账户记录列表
        return mergeList;
    }


    /**
     * @param accountRecord 账户记录对象，包含了组织ID、频道ID、客户ID、账单类型等信息
     * @return 返回一个字符串，该字符串是将账户记录中的部分信息连接而成的组键
     * <p>
     * 此方法根据账户记录对象生成一个组键，该键用于唯一标识或分类账户记录
     * 具体来说，它从账户记录中提取了组织ID、频道ID、客户ID、账单类型（或者在账单类型为空时使用账单实体），以及账户相关信息组合成一个字符串
     * 这个组键在处理账户记录时可以用来进行分组或索引
     */
    private static String getGroupKey(AccountRecord accountRecord) {
        // When the bill type is non-empty it goes into the key, and the bill entity is ignored.
        // When the bill type is empty, the bill entity takes its place. Currency is part of this
        // key, so records of different currencies stay apart.
        if (StringUtils.isNotEmpty(accountRecord.getBillType())) {
            // 如果账单类型不为空，则使用账单类型生成组键
            return String.format("%s_%s_%s_%s_%s_%s_%s", accountRecord.getOrgId(),
                    accountRecord.getChannelId(), accountRecord.getCustomerId(), accountRecord.getBillType(),
                    accountRecord.getAccountType(),accountRecord.getReceiveChannelId(),accountRecord.getCurrencyId());
        } else {
            // 如果账单类型为空，则使用账单实体生成组键
            return String.format("%s_%s_%s_%s_%s_%s_%s", accountRecord.getOrgId(),
                    accountRecord.getChannelId(), accountRecord.getCustomerId(), accountRecord.getBillEntity(),
                    accountRecord.getAccountType(),accountRecord.getReceiveChannelId(),accountRecord.getCurrencyId());
        }

    }

    /**
     * One localized description is shared by every lock this class creates. It is passed to DLock
     * only as the lock's description, not as part of its key.
     */
    private static String getUpdateRebateFlowRecordDLOCKDesc() {
        return ResManager.loadKDString("\u66f4\u65b0\u8fd4\u5229\u8d26\u6237\u4f59\u989d\u4e0e\u6d41\u6c34", "IncentiveServiceHelper_3",
                "occ-occba-business", new Object[]{});
    }

    /**
     * The key is built from six ids of the record. Bill type, bill entity and amount are not part
     * of it, so the lock covers the account, not the individual bill.
     */
    private static DLock createAccountRecordDlock(AccountRecord accountRecord, String desc) {
        return DLock.createReentrant(getDLockKey(accountRecord.getOrgId(),
                accountRecord.getCustomerId(), accountRecord.getChannelId(), accountRecord.getAccountType(),
                accountRecord.getCurrencyId(),accountRecord.getReceiveChannelId()), desc);
    }

    private static String getDLockKey(long orgId, long customerId, long channelId,
                                      long accountTypeId, long currencyId,long receiveChannelId) {
        // The ids are concatenated as decimal digits with no separator, in a different order from
        // the group key. For example org 1, customer 23, channel 4, account type 5, currency 6 and
        // receiving channel 7 give "1234567".
        return String.format("%d%d%d%d%d%d", orgId, customerId, channelId, accountTypeId, currencyId,receiveChannelId);
    }

    /**
     * Public so the read paths and the locked updates return the same result shape, built from
     * whatever account object they hold.
     */
    public static ServiceResult buildSuccessResultByAccount(DynamicObject rebateAccount) {
        RebateAccount accountInfo = buildRebateAccountInfo(rebateAccount);
        return buildSuccessServiceResult(accountInfo);
    }

    /**
     * Copies the org, customer, channel, account type and currency ids. The receiving channel is
     * not carried into the RebateAccount.
     */
    private static RebateAccount buildRebateAccountInfo(DynamicObject rebateAccount) {
        RebateAccount accountInfo = new RebateAccount();
        // 账户主体
        accountInfo.setOrgId(DynamicObjectUtils.getPkValue(rebateAccount, "org"));
        // 账户持有方
        accountInfo.setCustomerId(DynamicObjectUtils.getPkValue(rebateAccount, "customer"));
        // 渠道
        accountInfo.setChannelId(DynamicObjectUtils.getPkValue(rebateAccount, "channel"));
        // 资金账户类型
        accountInfo.setAccountTypeId(DynamicObjectUtils.getPkValue(rebateAccount, "accounttype"));
        // 币别
        accountInfo.setCurrencyId(DynamicObjectUtils.getPkValue(rebateAccount, "setcurrency"));
        // Available amount is derived as balance minus occupied amount: balance 500 and occupied
        // 120 give 380. A negative result is passed through without adjustment.
        BigDecimal occupyAmount = rebateAccount.getBigDecimal("occupyamount");
        BigDecimal balance = rebateAccount.getBigDecimal("balance");
        BigDecimal availableAmount = balance.subtract(occupyAmount);
        accountInfo.setOccupyAmount(occupyAmount);
        accountInfo.setBalance(balance);
        accountInfo.setAvailableAmount(availableAmount);
        return accountInfo;
    }

    /**
     * Always code 200 with success true. This class reports failures only by throwing, never
     * through a ServiceResult.
     */
    private static ServiceResult buildSuccessServiceResult(Object data) {
        ServiceResult serviceResult = new ServiceResult();
        serviceResult.setCode(200);
        serviceResult.setData(data);
        serviceResult.setSuccess(true);
        return serviceResult;
    }

    /**
     * Unlike the other read paths, this sums every matching account of a channel for one account
     * sign instead of returning a single account's snapshot.
     */
    public static ServiceResult getCollectAccountAmount(String channelId, String accountSign) {
        Map<String,Object> map=queryRebateAccountInfo(channelId,accountSign);
        return buildSuccessServiceResult(map);
    }

    private static Map<String, Object> queryRebateAccountInfo(String channelId, String accountSign) {
        Map<String, Object> map = new HashMap<>();
        // 查询资金返利账户
        List<Long> accountTypeList=queryAccount(accountSign);
        // The channel id string is parsed with Long.valueOf, so a non-numeric or null value throws
        // before any query runs.
        QFilter filter = new QFilter("channel", "=", Long.valueOf(channelId));
        filter.and(new QFilter("accounttype","in",accountTypeList));
        // Only id, balance and occupied amount are loaded, since the sum below needs nothing else.
        DynamicObject[] accountList = BusinessDataServiceHelper.load("ocdbd_rebateaccount",
                "id,balance,occupyamount",filter.toArray());
        BigDecimal totalAmount=BigDecimal.ZERO;
        // Adds balance minus occupied amount across the accounts: (300 − 50) + (200 − 0) = 450. If
        // no account matches, the total stays zero.
        for (DynamicObject account : accountList) {
            BigDecimal subAmount=account.getBigDecimal("balance")
                    .subtract(account.getBigDecimal("occupyamount"));
            totalAmount=totalAmount.add(subAmount);
        }
        // The input strings are echoed back unchanged next to the total, and channelId is kept as
        // a string.
        map.put("channelId",channelId);
        map.put("accountSign",accountSign);
        map.put("totalAmount",totalAmount);
        return map;
    }

    /**
     * 按账户标识查询激励账户主键列表
     */
    public static List<Long> queryAccount(String accountSign){
        // The capacity of 2 is only an initial size. The list grows for each incentive account
        // found.
        List<Long> accountList = new ArrayList<>(2);
        // The account sign is matched by equality against the incentive account's accounttype
        // field. The resulting primary keys become the account-type filter in
        // queryRebateAccountInfo.
        QFilter qfilter = new QFilter("accounttype", "=", accountSign);
        DynamicObject[] incentiveAccountList = BusinessDataServiceHelper.load("ocdbd_incentiveaccount",
                "id,name",qfilter.toArray());
        for (DynamicObject incentiveAccount : incentiveAccountList) {
            // The cast assumes the incentive account's primary key is a Long. Any other key type
            // would throw ClassCastException here.
            accountList.add((Long) incentiveAccount.getPkValue());
        }
        return accountList;
    }
}
