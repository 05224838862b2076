/*
 * Posts incoming AccountRecord requests to rebate fund-pool accounts (ocdbd_rebateaccount) and
 * writes one flow record (occba_flowrecord) per request. Each public entry point validates the
 * batch and loads matching accounts with queryRebateAccountList. It then matches requests to
 * accounts by a six-part key of org, channel, customer, settlement currency, account type and
 * receive channel. Accounts are changed in memory, and all records and accounts are saved after
 * the loop, so an exception thrown inside a loop stops the batch before that method saves
 * anything. When an account type supports item detail, the item lines are collected and passed to
 * ItemSupplementPoolHelper after the saves.
 */
package kd.occ.occba.business.rebate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ItemSup;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.itemsupplement.ItemSupplementPoolHelper;
import kd.occ.occba.common.enums.CalculationTypeEnum;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds only static methods and no fields, so calls share no state apart from the AccountRecord
 * objects the caller passes in, which several methods change.
 */
public class RebateAccountHelper {

    /**
     * 结算单付款
     *
     * @param paramList
     */
    public static void settlementPayment(List<AccountRecord> paramList) {
        // 参数校验
        RebateServiceCheckHelper.batchCheckAccountRecordValues(paramList);
        // 查询组织+客户+渠道+结算币别+资金账户类型+收款渠道对应的资金账户数据
        List<DynamicObject> accountList = queryRebateAccountList(paramList);
        // 构建保存的资金账户数据和流水数据
        createAndUpdateRebateAccount(paramList, accountList);
    }

    /**
     * 占用和释放单据余额
     *
     * @param paramList 入参
     * @param recordUpdateType 业务类型
     * @param calculationType 余额更新类型
     */
    public static void balanceOccupyOrRelease(List<AccountRecord> paramList, RecordUpdateTypeEnum recordUpdateType, CalculationTypeEnum calculationType) {
        // 参数校验
        RebateServiceCheckHelper.batchCheckAccountRecordValues(paramList);
        // 查询组织+客户+渠道+结算币别+资金账户类型+收款渠道对应的资金账户数据
        List<DynamicObject> accountList = queryRebateAccountList(paramList);
        // 若入参对应的资金账户均不存在，进行提示
        if (CollectionUtils.isEmpty(accountList)) {
            // An empty result means none of the requested accounts exist, so nothing is posted. A
            // batch where only some accounts are missing gets past this check and fails later, in
            // updateRebateAccount, on the first missing one.
            throw new KDBizException("调用资金池服务失败，入参对应的资金池账户均不存在或已被删除。");
        }
        // 释放时金额取反
        if (recordUpdateType == RecordUpdateTypeEnum.DJSF || recordUpdateType == RecordUpdateTypeEnum.YESF) {
            // This changes the caller's AccountRecord objects in place, so after the call their
            // amounts keep the flipped sign. For example, a release of 50 is posted as -50. Only
            // DJSF and YESF are flipped, and every other update type keeps its sign.
            for (AccountRecord accountRecord : paramList) {
                accountRecord.setAmount(accountRecord.getAmount().negate());
            }
        }
        // 更新资金账户余额、流水记录
        updateRebateAccount(paramList, accountList, recordUpdateType, calculationType);
    }

    /**
     * 余额调整流水
     *
     * @param paramList 入参
     * @param recordUpdateType 业务类型
     */
    public static void balanceAdjustment(List<AccountRecord> paramList, RecordUpdateTypeEnum recordUpdateType) {
        // 参数校验
        RebateServiceCheckHelper.batchCheckAccountRecordValues(paramList);
        // 查询组织+客户+渠道+结算币别+资金账户类型+收款渠道对应的资金账户数据
        List<DynamicObject> accountList = queryRebateAccountList(paramList);
        // 若入参对应的资金账户均不存在，进行提示
        if (CollectionUtils.isEmpty(accountList)) {
            // Unlike settlementPayment, an adjustment never creates accounts. It always uses
            // ONLYUPDATEACCOUNT, which invokeItemSupplementPoolService maps to balanceAdjust.
            throw new KDBizException("调用资金池服务失败，入参对应的资金池账户均不存在或已被删除。");
        }
        // 更新资金账户余额、流水记录
        updateRebateAccount(paramList, accountList, recordUpdateType, CalculationTypeEnum.ONLYUPDATEACCOUNT);
    }

    /**
     * 更新资金账户余额、流水记录
     *
     * @param paramList 入参
     * @param accountList 已有资金账户列表
     * @param updateType 业务类型
     * @param calculationType 余额更新类型
     */
    private static void updateRebateAccount(List<AccountRecord> paramList, List<DynamicObject> accountList, RecordUpdateTypeEnum updateType,
        CalculationTypeEnum calculationType) {
        // Matches loaded accounts to requests by getAccountKey. If two loaded accounts share a
        // key, the merge function keeps the first one. A request finds its account only when
        // AccountRecord.getKey yields the same text as getAccountKey.
        Map<String, DynamicObject> acMap = accountList.stream().collect(
            Collectors.toMap(account -> getAccountKey(account), account -> account, (key1, key2) -> key1));
        List<DynamicObject> updateAccountList = new ArrayList<>(paramList.size());
        List<DynamicObject> saveRecordList = new ArrayList<>(paramList.size());
        List<ItemSuppParam> itemParamList = new ArrayList<>(8);
        for (AccountRecord accountRecord : paramList) {
            DynamicObject rebateAccount = acMap.get(accountRecord.getKey());
            // 设置资金账户ID
            accountRecord.setId(DynamicObjectUtils.getPkValue(rebateAccount));
            DynamicObject rebateRecord = buildAccountRecord(accountRecord, updateType);
            // 若当前资金账户对应的资金池不存在，则提示
            if (rebateAccount == null) {
                // Any saving happens only after the loop, so this exception leaves the whole batch
                // unsaved by this method.
                throw new KDBizException(buildAccountNotExistMsg(accountRecord));
            }
            // 对已有资金账户进行处理--增加/扣减对应的账户余额，修改账户更新时间
            // 判断该资金池账户关联的账户类型是否启用商品明细明细账
            boolean isSupportItem = DynamicObjectUtils.getBoolean(rebateAccount.getDynamicObject("accounttype"), "issupportitem");
            if (isSupportItem) {
                if (CollectionUtils.isEmpty(accountRecord.getSupList())) {
                    // An account whose type supports item detail needs at least one item line in
                    // the request. Otherwise the batch is rejected with the account's names in the
                    // message.
                    throw new KDBizException(buildAccountParamErrorMsg(rebateAccount));
                }
                List<ItemSuppParam> itemList = buildItemSuppParam(accountRecord);
                itemParamList.addAll(itemList);
            }
            // 计算并设置余额变化和余额
            rebateRecord.set("beforeamount", rebateAccount.getBigDecimal("balance"));
            // 重新计算并且设置余额、可用余额、占用余额
            IncentiveBalanceHelper.reCalculateForAccountInfo(accountRecord, rebateAccount, calculationType);
            rebateRecord.set("afteramount", rebateAccount.getBigDecimal("balance"));

            updateAccountList.add(rebateAccount);
            saveRecordList.add(rebateRecord);
        }
        // 保存流水数据
        SaveServiceHelper.save(saveRecordList.toArray(new DynamicObject[0]));
        // 批量更新资金账户
        SaveServiceHelper.update(updateAccountList.toArray(new DynamicObject[0]));
        // 调用商品流水记录业务逻辑
        invokeItemSupplementPoolService(calculationType, updateType, itemParamList);
    }

    /**
     * 调用商品明细账
     *
     * @param calculationType
     * @param updateType
     * @param itemParamList
     */
    private static void invokeItemSupplementPoolService(CalculationTypeEnum calculationType, RecordUpdateTypeEnum updateType,
        List<ItemSuppParam> itemParamList) {
        // 余额调整
        if (CalculationTypeEnum.ONLYUPDATEACCOUNT == calculationType) {
            // Only five pairs of calculation type and update type reach the item-detail service.
            // Any other pair, such as OCCUPYAMOUNT with DJSF, posts account balances only. Item
            // lines collected for such a pair are then not sent anywhere.
            ItemSupplementPoolHelper.balanceAdjust(itemParamList);
        } else if (CalculationTypeEnum.USEAMOUNT == calculationType && RecordUpdateTypeEnum.DJSF == updateType) {
            // 单据释放
            ItemSupplementPoolHelper.orderReduceRelease(itemParamList);
        } else if (CalculationTypeEnum.USEAMOUNT == calculationType && RecordUpdateTypeEnum.APPLY == updateType) {
            // 核销单据
            ItemSupplementPoolHelper.orderReduce(itemParamList);
        } else if (CalculationTypeEnum.OCCUPYAMOUNT == calculationType && RecordUpdateTypeEnum.YEDJ == updateType) {
            // 占用余额
            ItemSupplementPoolHelper.updateOccupyQty(itemParamList);
        } else if (CalculationTypeEnum.OCCUPYAMOUNT == calculationType && RecordUpdateTypeEnum.YESF == updateType) {
            // 释放余额
            ItemSupplementPoolHelper.releaseOccupyQty(itemParamList);
        }
    }

    /**
     * 创建并更新资金账户余额
     *
     * @param paramList 入参
     * @param accountList 已有资金账户列表
     */
    private static void createAndUpdateRebateAccount(List<AccountRecord> paramList, List<DynamicObject> accountList) {
        // Same key matching as updateRebateAccount. In this case a request with no matching
        // account is not an error; it leads to a new account being created.
        Map<String, DynamicObject> accountMap = accountList.stream()
            .collect(Collectors.toMap(account -> getAccountKey(account), account -> account, (key1, key2) -> key1));

        int paramSize = paramList.size();
        List<AccountRecord> addAccountList = new ArrayList<>(2);
        List<DynamicObject> updateAccountList = new ArrayList<>(paramSize);
        List<DynamicObject> saveRecordList = new ArrayList<>(paramSize);
        List<ItemSuppParam> itemParamList = new ArrayList<>(8);
        for (AccountRecord param : paramList) {
            DynamicObject rebateAccount = accountMap.get(param.getKey());
            // 若当前资金账户对应的资金池不存在，则创建，否则修改余额
            if (rebateAccount != null) {
                // An existing account is changed in memory here and queued for update along with
                // its new flow record.
                dealExistRebateAccount(param, rebateAccount, updateAccountList, saveRecordList, itemParamList);
            } else {
                // Requests without an account are held back so that requests sharing a key can be
                // merged into one new account.
                addAccountList.add(param);
            }
        }
        // 走新增资金账户余额逻辑
        createRebateAccountAndRecord(addAccountList, RecordUpdateTypeEnum.JSZF);
        // 批量更新资金账户
        SaveServiceHelper.update(updateAccountList.toArray(new DynamicObject[0]));
        // 保存流水数据
        SaveServiceHelper.save(saveRecordList.toArray(new DynamicObject[0]));
        // 调用商品明细账
        ItemSupplementPoolHelper.reimbursement(itemParamList);
    }

    /**
     * 计算已有资金账户数据
     *
     * @param param 入参
     * @param rebateAccount 已有资金账户
     * @param updateAccountList 更新资金账户列表
     * @param saveRecordList 创建流水数据
     * @param itemParamList 商品明细账参数
     */
    private static void dealExistRebateAccount(AccountRecord param, DynamicObject rebateAccount, List<DynamicObject> updateAccountList,
        List<DynamicObject> saveRecordList, List<ItemSuppParam> itemParamList) {
        // 构建并设置流水基本数据
        DynamicObject rebateRecord = buildAccountRecord(param, RecordUpdateTypeEnum.JSZF);
        // 对已有资金账户进行处理--增加/扣减对应的账户余额，修改账户更新时间
        // 判断该资金池账户关联的账户类型是否启用商品明细明细账
        if (isSupportItem(rebateAccount)) {
            if (CollectionUtils.isEmpty(param.getSupList())) {
                throw new KDBizException(buildAccountParamErrorMsg(rebateAccount));
            }
            // The id is set only when item lines are built, because buildItemSuppParam reads it as
            // the rebate account id.
            param.setId(DynamicObjectUtils.getPkValue(rebateAccount));
            List<ItemSuppParam> sups = buildItemSuppParam(param);
            itemParamList.addAll(sups);
        }
        // 重新计算并且设置余额、可用余额、占用余额
        reCalculateAccountAndRecordAmount(param, rebateRecord, rebateAccount);
        saveRecordList.add(rebateRecord);
        updateAccountList.add(rebateAccount);
    }

    /**
     * 计算并设置余额、可用余额、占用余额
     *
     * @param param 入参
     * @param rebateRecord 流水
     * @param rebateAccount 资金账户
     */
    private static void reCalculateAccountAndRecordAmount(AccountRecord param, DynamicObject rebateRecord, DynamicObject rebateAccount) {
        // 计算并设置余额变化
        rebateRecord.set("beforeamount", rebateAccount.getBigDecimal("balance"));
        // 重新计算并且设置余额、可用余额、占用余额
        IncentiveBalanceHelper.reCalculateForAccountInfo(param, rebateAccount, CalculationTypeEnum.ONLYUPDATEACCOUNT);
        // afteramount replaces the request amount that buildAccountRecord put there at first, so
        // the record shows the account balance after posting.
        rebateRecord.set("afteramount", rebateAccount.getBigDecimal("balance"));
    }

    /**
     * 判断账户对应的账户类型是否启用商品明细账
     *
     * @param rebateAccount 资金账户
     * @return
     */
    public static boolean isSupportItem(DynamicObject rebateAccount) {
        // Reads the issupportitem flag from the account's referenced account type. The accounttype
        // reference must therefore be loaded on the account before this is called.
        return DynamicObjectUtils.getBoolean(rebateAccount.getDynamicObject("accounttype"), "issupportitem");
    }

    /***
     * 新增资金账户和流水
     * 
     * @param updateType 业务类型
     */
    private static void createRebateAccountAndRecord(List<AccountRecord> paramList, RecordUpdateTypeEnum updateType) {
        // With no requests there is nothing to create. This return also keeps
        // saveAccountList.get(0) below from running on an empty list.
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        // Creates one new account per distinct key, with the summed amount of all its requests as
        // both balance and available balance.
        List<DynamicObject> saveAccountList = buildRebateAccountList(paramList);
        List<DynamicObject> saveRecordList = new ArrayList<>(paramList.size());
        List<ItemSuppParam> itemParamList = new ArrayList<>(8);
        Map<String, BigDecimal> recordAmountMap = new HashMap<>(8);
        // The new accounts carry only reference ids. Loading the references fills in the account
        // type, so that isSupportItem can read its flag.
        BusinessDataServiceHelper.loadRefence(saveAccountList.toArray(),
            saveAccountList.get(0).getDynamicObjectType());
        Map<String, DynamicObject> accountMap = saveAccountList.stream()
            .collect(Collectors.toMap(account -> getAccountKey(account), account -> account, (key1, key2) -> key1));
        for (AccountRecord accountRecord : paramList) {
            DynamicObject accountInfo = accountMap.get(accountRecord.getKey());
            // A request whose key finds no built account gets no flow record and no item lines.
            if (accountInfo == null) {
                continue;
            }
            // The ids set in buildRebateAccountList went onto copies, so each caller's request
            // gets the new account id here instead.
            accountRecord.setId(DynamicObjectUtils.getPkValue(accountInfo));
            if (isSupportItem(accountInfo)) {
                if (CollectionUtils.isEmpty(accountRecord.getSupList())) {
                    throw new KDBizException(buildAccountParamErrorMsg(accountInfo));
                }
                List<ItemSuppParam> itemList = buildItemSuppParam(accountRecord);
                itemParamList.addAll(itemList);
            }
            // 构建流水并累计余额
            DynamicObject rebateRecord = calculateRebateRecordAmount(accountRecord, recordAmountMap, updateType);
            saveRecordList.add(rebateRecord);
        }

        // Accounts are saved before their records, and item lines are sent to reimbursement only
        // after both saves succeed.
        SaveServiceHelper.save(saveAccountList.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(saveRecordList.toArray(new DynamicObject[0]));
        ItemSupplementPoolHelper.reimbursement(itemParamList);
    }

    /**
     * 计算资金账户流水中的余额
     *
     * @param accountRecord 入参
     * @param recordAmountMap 记录余额计算结果
     * @return
     */
    private static DynamicObject calculateRebateRecordAmount(AccountRecord accountRecord,
        Map<String, BigDecimal> recordAmountMap, RecordUpdateTypeEnum updateType) {
        // 计算余额
        DynamicObject rebateRecord = buildAccountRecord(accountRecord, updateType);
        // Keeps a running balance per key, starting at zero because the account is new. For
        // example, two requests of 50 and 30 on one key give records 0→50 and 50→80, which matches
        // the account's summed balance of 80.
        BigDecimal beforeAmount = recordAmountMap.get(accountRecord.getKey());
        if (beforeAmount == null) {
            beforeAmount = BigDecimal.ZERO;
        }
        rebateRecord.set("beforeamount", beforeAmount);
        rebateRecord.set("afteramount", beforeAmount.add(accountRecord.getAmount()));
        recordAmountMap.put(accountRecord.getKey(), rebateRecord.getBigDecimal("afteramount"));
        return rebateRecord;
    }

    /**
     * 构建商品明细账档参数
     *
     * @param accountRecord 资金账户流水记录入参
     * @return
     */
    public static List<ItemSuppParam> buildItemSuppParam(AccountRecord accountRecord) {
        // Builds one item parameter per ItemSup. The caller must set the request's id to the
        // rebate account id first, because it is copied into each parameter.
        List<ItemSuppParam> paramList = new ArrayList<>(accountRecord.getSupList().size());
        for (ItemSup sup : accountRecord.getSupList()) {
            ItemSuppParam param = new ItemSuppParam();
            // 公共字段
            param.setSettOrgId(accountRecord.getOrgId());
            param.setChannelId(accountRecord.getChannelId());
            // 商品明细字段
            param.setItemId(sup.getItemId());
            param.setMaterialId(sup.getMaterialId());
            param.setUnitId(sup.getUnitId());
            param.setAuxptyId(sup.getAuxptyId());
            // 来源字段
            param.setSourceBillNo(accountRecord.getSourceBillNo());
            param.setSourceBillEntity(accountRecord.getBillEntity());
            // 数量字段
            param.setUpdateQty(sup.getUpdateQty());
            // 返利账户
            param.setRebateAccountId(accountRecord.getId());
            paramList.add(param);
        }
        return paramList;
    }

    /**
     * 构建资金池账户启用了商品明细明，但是入参未传商品参数 抛出异常提示
     *
     * @param accountInfo
     * @return
     */
    public static String buildAccountParamErrorMsg(DynamicObject accountInfo) {
        // 查询对应的基础资料-构建错误提示信息
        StringBuilder error = new StringBuilder();
        // Each name is added only when present. For example, an account with only an org and a
        // currency named gives just those two parts before the fixed closing text.
        String name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("org"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("组织为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("customer"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("客户为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("channel"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("渠道为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("accounttype"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("账户类型为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("setcurrency"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("结算币别为[").append(name).append("]");
        }
        error.append("的资金池账户，对应的资金账户已开启了“支持商品明细账”，传入参数需包含商品明细。");
        return error.toString();
    }

    private static String buildAccountNotExistMsg(AccountRecord accountRecord) {
        // 查询对应的基础资料-构建错误提示信息
        DynamicObject accountInfo = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
        accountInfo.set(String.join("_", "org", "id"), accountRecord.getOrgId());
        accountInfo.set(String.join("_", "channel", "id"), accountRecord.getChannelId());
        accountInfo.set(String.join("_", "customer", "id"), accountRecord.getCustomerId());
        accountInfo.set(String.join("_", "setcurrency", "id"), accountRecord.getCurrencyId());
        accountInfo.set(String.join("_", "accounttype", "id"), accountRecord.getAccountType());
        // Fills in the referenced org, channel, customer, currency and account type from their
        // ids, so that their names can go into the message.
        BusinessDataServiceHelper.loadRefence(new Object[] {accountInfo}, accountInfo.getDynamicObjectType());
        // 查询对应的基础资料
        StringBuilder error = new StringBuilder();
        String name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("org"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("组织为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("customer"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("客户为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("channel"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("渠道为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("accounttype"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("账户类型为[").append(name).append("]、");
        }
        name = DynamicObjectUtils.getString(accountInfo.getDynamicObject("setcurrency"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append("结算币别为[").append(name).append("]");
        }
        error.append("对应的资金池账户不存在或已被删除。");
        return error.toString();
    }

    /*-
     * 根据 组织+客户+渠道+结算币别+资金账户类型+收款渠道 查询资金账户
     * @param paramList 查询条件
     * @return 资金账户列表
     */
    public static List<DynamicObject> queryRebateAccountList(List<AccountRecord> paramList) {
        // An empty request list returns an empty list without a query. The entry points then treat
        // that empty list as meaning no accounts exist.
        if (CollectionUtils.isEmpty(paramList)) {
            return new ArrayList<>(0);
        }
        // Starts from a condition that is always false, so OR-ing each request's condition onto it
        // matches exactly the accounts for those requests. For example, two requests give (1 != 1)
        // OR (A) OR (B).
        QFilter filters = new QFilter("1", "!=", 1);
        for (AccountRecord account : paramList) {
            // Each request adds an AND of all six key fields. This is the same field set that
            // getAccountKey joins, so each loaded account can be matched back to its request.
            QFilter filter = new QFilter("org", "=", account.getOrgId());
            filter.and("channel", "=", account.getChannelId());
            filter.and("customer", "=", account.getCustomerId());
            filter.and("setcurrency", "=", account.getCurrencyId());
            filter.and("accounttype", "=", account.getAccountType());
            filter.and("receivechannel", "=", account.getReceiveChannelId());
            filters.or(filter);
        }
        // Only the listed fields are loaded. Any field not listed here cannot be read reliably
        // from the returned accounts or saved back through them.
        DynamicObject[] result =
            BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id,org,customer,number,channel,accounttype,currency,setcurrency,"
                + "occupyamount,balance,updatedatetime,availablebalance,receivechannel,type", filters.toArray());
        return DynamicObjectUtils.convertDynamicObjList(result);
    }

    /**
     * 构建资金账户流水记录
     *
     * @param account 资金账户入参
     * @param recordUpdateType 业务类型
     * @return
     */
    public static DynamicObject buildAccountRecord(AccountRecord account, RecordUpdateTypeEnum recordUpdateType) {
        // Builds an unsaved flow record and fills in the request's reference ids. The caller
        // decides when it is saved.
        DynamicObject rebateRecord = BusinessDataServiceHelper.newDynamicObject("occba_flowrecord");
        String billEntity = null;
        if (StringUtils.isEmpty(account.getBillEntity())) {
            // When billEntity is empty, billType must not be null, because a switch on a null
            // String throws NullPointerException. An unknown bill type leaves billentity empty.
            billEntity = getBillEntityByBillType(account.getBillType());
        } else {
            billEntity = account.getBillEntity();
        }
        rebateRecord.set("billentity", billEntity);
        rebateRecord.set("billtype", account.getBillType());
        rebateRecord.set("sourcebillno", account.getSourceBillNo());
        rebateRecord.set("sourcebillid", account.getSourceBillId());
        // This is only a first value. Every caller here overwrites afteramount with the real
        // balance after posting.
        rebateRecord.set("afteramount", account.getAmount());
        rebateRecord.set("changeamount", account.getAmount());
        rebateRecord.set("createtime", TimeServiceHelper.now());
        // The stored transaction value comes from the update type, for example JSZF for settlement
        // postings.
        rebateRecord.set("transaction", recordUpdateType.getValue());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "org", account.getOrgId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "office", account.getOfficeId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "channel", account.getChannelId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "country", account.getCountryId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "accout", account.getAccountType());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "customer", account.getCustomerId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "areadept", account.getAreaDeptId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "stmcurrency", account.getCurrencyId());
        // The creator is taken from the current request context, so a user context must be present
        // when this runs.
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "creator", RequestContext.get().getCurrUserId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord, "receivechannel", account.getReceiveChannelId());
        return rebateRecord;
    }

    /**
     * 构造组织+渠道+客户+结算币别+资金账户类型+收款渠道Key值
     *
     * @param account
     * @return
     */
    private static String getAccountKey(DynamicObject account) {
        // %d needs numeric ids. For example, org 1, channel 2, customer 3, currency 4, account
        // type 5 and receive channel 6 give "1_2_3_4_5_6". Changing the field order would stop
        // matches against AccountRecord.getKey.
        return String.format("%d_%d_%d_%d_%d_%d", DynamicObjectUtils.getPkValue(account, "org"),
            DynamicObjectUtils.getPkValue(account, "channel"), DynamicObjectUtils.getPkValue(account, "customer"),
            DynamicObjectUtils.getPkValue(account, "setcurrency"), DynamicObjectUtils.getPkValue(account, "accounttype"),
            DynamicObjectUtils.getPkValue(account, "receivechannel"));
    }

    private static String getBillEntityByBillType(String billType) {
        // Any code outside A to F falls through to the default and returns this empty string.
        String billEntity = "";
        switch (billType) {
            case "A":
                // 结算单审核
                billEntity = "occpic_rebatestatement";
                break;
            case "B":
                // 销售订单
                billEntity = "ocbsoc_saleorder";
                break;
            case "C":
                // 余额调整单
                billEntity = "occba_balanceadjust";
                break;
            case "D":
                // 新增订单标识
                billEntity = "ocbsoc_xsaleorder";
                break;
            case "E":
                // 回款单
                billEntity = "occba_moneyincome";
                break;
            case "F":
                // 市场费用报销单
                billEntity = "ocmem_mc_reimburse";
                break;
            default:
                break;
        }
        return billEntity;
    }

    /***
     * 添加资金账户
     *
     * @param paramList
     * @return
     */
    private static List<DynamicObject> buildRebateAccountList(List<AccountRecord> paramList) {
        // Merges requests by key so that each key gets exactly one new account.
        List<AccountRecord> groupList = getSaveRebateAccountList(paramList);
        int size = groupList.size();
        List<DynamicObject> saveList = new ArrayList<>(size);
        // Ids and numbers are requested in one batch each and paired by index with groupList. Both
        // arrays must therefore have the same size as groupList.
        long[] longIdList = getLongIdList(size);
        String[] numberArray = CodeRuleUtil.batchCreateNumber(
            "ocdbd_rebateaccount", size);
        for (int i = 0; i < groupList.size(); i++) {
            AccountRecord accountRecord = groupList.get(i);
            DynamicObject rebateAccount = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
            rebateAccount.set("number", numberArray[i]);
            rebateAccount.set("id", longIdList[i]);
            // groupList holds copies of the requests, so this id does not reach the caller's
            // requests. createRebateAccountAndRecord sets the id on them itself.
            accountRecord.setId(longIdList[i]);
            rebateAccount.set("balance", accountRecord.getAmount());
            rebateAccount.set("availablebalance", accountRecord.getAmount());
            // 资金账户更新时间
            rebateAccount.set("updatedatetime", TimeServiceHelper.now());
            // 资金账户类型
            String poolType =
                StringUtils.isEmpty(accountRecord.getPoolType()) ? AccountPoolTypeEnum.BRANDS.getValue() : accountRecord.getPoolType();
            // An empty pool type falls back to BRANDS. occupyamount is not set on a new account.
            rebateAccount.set("type", poolType);
            // 组织+客户+渠道+结算币别+资金账户类型+收款渠道
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "org", accountRecord.getOrgId());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "customer", accountRecord.getCustomerId());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "channel", accountRecord.getChannelId());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "accounttype", accountRecord.getAccountType());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "setcurrency", accountRecord.getCurrencyId());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount, "receivechannel", accountRecord.getReceiveChannelId());
            saveList.add(rebateAccount);
        }
        return saveList;
    }

    /**
     * 过滤重复账户数据 组织+客户+渠道+币别+资金账户相同，则累计金额到第一个
     * 
     * @param paramList
     * @return
     */
    private static List<AccountRecord> getSaveRebateAccountList(List<AccountRecord> paramList) {
        if (CollectionUtils.isEmpty(paramList)) {
            return new ArrayList<>(0);
        }
        List<AccountRecord> groupList = new ArrayList<>(paramList.size());
        // groupingBy returns a HashMap, so the new accounts, and the ids and numbers they receive,
        // do not follow the input order.
        Map<String, List<AccountRecord>> groupBy = paramList.stream().collect(Collectors.groupingBy(AccountRecord::getKey));
        for (Map.Entry<String, List<AccountRecord>> entry : groupBy.entrySet()) {
            // For example, requests of 100 and -20 on one key give a single account with a total
            // of 80.
            BigDecimal totalAmount =
                entry.getValue().stream().map(AccountRecord::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
            // The first record is deep-copied so that setting the total does not change the
            // caller's record.
            AccountRecord addAccount = (AccountRecord)SerializationUtils.clone(entry.getValue().get(0));
            addAccount.setAmount(totalAmount);
            groupList.add(addAccount);
        }
        return groupList;
    }

    /**
     * 批量创建主键id
     *
     * @param size
     * @return
     */
    private static long[] getLongIdList(int size) {
        long[] longIdList = DBServiceHelper.genLongIds("t_ocdbd_rebateaccount", size);
        // Fails the whole creation unless exactly one id comes back for each new account. This
        // keeps every account paired with an id by index.
        if (longIdList == null || longIdList.length == 0 || longIdList.length != size) {
            throw new KDBizException("批量生成ID失败。");
        }
        return longIdList;
    }

    /**
     * Runs the same query as the posting methods but returns the accounts keyed by getAccountKey.
     * If two accounts share a key, the first loaded one is kept.
     */
    public static Map<String, DynamicObject> getQueryRebateAccountInfoMap(List<AccountRecord> paramList) {
        List<DynamicObject> queryAccountList = queryRebateAccountList(paramList);
        return queryAccountList.stream()
            .collect(Collectors.toMap(account -> getAccountKey(account), account -> account, (key1, key2) -> key1));
    }
}
