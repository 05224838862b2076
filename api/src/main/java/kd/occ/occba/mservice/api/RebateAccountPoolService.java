package kd.occ.occba.mservice.api;

import java.util.List;

import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;

/**
 * <p>
 * 返利账户池API。
 * </p>
 */
public interface RebateAccountPoolService {
    /**
     * 结算付款。
     *
     * @param accountRecordList 返利账户记录列表
     * @return 对应结果
     */
    ServiceResult settlementPayment(List<AccountRecord> accountRecordList);

    /**
     * 调整返利账户余额
     *
     * @param accountRecordList 返利账户记录列表
     * @return 更新结果
     */
    ServiceResult balanceAdjustment(List<AccountRecord> accountRecordList);

    /**
     * 余额占用
     *
     * @param accountRecordList 多返利账号占用记录
     * @return 占用结果
     */
    ServiceResult balanceOccupy(List<AccountRecord> accountRecordList);

    /**
     * 释放已占用的余额
     *
     * @param accountRecordList 多返利账号占用释放记录
     * @return 释放结果
     */
    ServiceResult releaseOccupy(List<AccountRecord> accountRecordList);

    /**
     * 使用余额
     *
     * @param accountRecordList 多返利账号使用余额记录
     * @return 使用余额结果
     */
    ServiceResult usebalance(List<AccountRecord> accountRecordList);

    /**
     * 更新返利账户池
     *
     * @param accountRecordList 多返利账号更新记录
     */
    void updateRebateAccountPool(List<AccountRecord> accountRecordList);

    /**
     * 批量更新返利账户池，返回结果
     *
     * @param accountRecordList 多返利账户集合
     * @return 更新结果列表
     */
    List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList);

    /**
     * 批量更新返利账户池, 返回结果
     *
     * @param accountRecordList 多返利账户集合
     * @return 更新结果列表
     */
    List<ServiceResult> batchUpdateRebateAccountList(List<AccountRecord> accountRecordList);
}
