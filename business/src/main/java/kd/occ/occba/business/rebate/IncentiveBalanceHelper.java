/*
 * Keeps rebate accounts (ocdbd_rebateaccount) and their flow records (occba_flowrecord) in step.
 * Each public method first finds the account by org, channel, customer, currency, account type and
 * receiving channel. A private routine then builds a flow record, changes the account amounts,
 * updates the account and saves the record with the balance before and after. The balance-use and
 * occupy paths need an existing account and throw if none is found, while the two adjust paths
 * create a missing account first. reCalculateForAccountInfo holds the amount rules for each
 * calculation type.
 */
package kd.occ.occba.business.rebate;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.util.CodeRuleUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.common.enums.CalculationTypeEnum;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 红利账户余额更新
 */
public class IncentiveBalanceHelper {

    /**
     * 红利账户账户及变更记录更新处理
     * @param accountRecord  变更参数
     * @param recordUpdateType 流水信息: transactiontype
     * @param calculationType 计算方式
     */
    public static DynamicObject calculateBalanceAndOccupyAmount(AccountRecord accountRecord, RecordUpdateTypeEnum recordUpdateType,
                                                                CalculationTypeEnum calculationType){
        // Throws a KDBizException when no account matches, unlike the adjust methods, which create
        // one.
        DynamicObject accountInfo = getRebateAccountInfo(accountRecord);
        updateAccountAndRebateFlowRecord(accountRecord,accountInfo,recordUpdateType,calculationType);

        return accountInfo;
    }

    /**
     * 通过条件查询账户信息，如果获取不到则创建新增账户
     */
    private static DynamicObject queryOrAddAccountInfo(AccountRecord accountRecord){
        // Reuses the account when the six-dimension lookup finds one; otherwise it builds and
        // saves a new account from the same dimensions so a later lookup with this record finds
        // it.
        DynamicObject rebateAccount = queryRebateAccount(accountRecord);
        if(rebateAccount != null){
            return rebateAccount;
        }else{
            // 自动在基础资料的红利资金账户中新建一条记录
            rebateAccount = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
            // The account number comes from the code rule for ocdbd_rebateaccount.
            rebateAccount.set("number", CodeRuleUtil.getCodeRule("ocdbd_rebateaccount"));

            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount,"org",accountRecord.getOrgId());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount,"customer",accountRecord.getCustomerId());
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount,"channel",accountRecord.getChannelId());//销售渠道
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount,"accounttype",accountRecord.getAccountType());//账户类型

            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount,"setcurrency",accountRecord.getCurrencyId());
            // An empty pool type on the record defaults to the BRANDS pool value.
            String poolType = StringUtils.isEmpty(accountRecord.getPoolType())? AccountPoolTypeEnum.BRANDS.getValue():accountRecord.getPoolType();
            rebateAccount.set("type",poolType);
            DynamicObjectUtils.setDynamicObjectLPkValue(rebateAccount,"receivechannel",accountRecord.getReceiveChannelId()); //收货方
            rebateAccount.set("updatedatetime", TimeServiceHelper.now());

            // After saving, the account is reloaded by its primary key so the caller gets the
            // stored row with its id. If save returns null or an empty array, the unsaved
            // in-memory object is returned instead.
            DynamicObject[] saveRebateAccount = SaveServiceHelper.save(new DynamicObject[] { rebateAccount });
            if(saveRebateAccount != null && saveRebateAccount.length > 0){
                // 保存成功后的账户信息
                return BusinessDataServiceHelper.loadSingle(saveRebateAccount[0].getPkValue(),"ocdbd_rebateaccount");
            }
        }
        return rebateAccount;
    }

    /**
     * 账户余额调整
     * 更新流水表数据
     */
    public static DynamicObject adjustRebateAccountAmountAndRecord(AccountRecord accountRecord){

        // Creates the account when missing, so a first adjustment for a new dimension set works.
        DynamicObject accountInfo = queryOrAddAccountInfo(accountRecord);
        // Bill type A or E (case-insensitive), or bill entity occba_moneyincome or occpic_rebatestatement, is
        // logged as JSZF; everything else is YETZ. A null bill type or entity simply fails that
        // comparison.
        RecordUpdateTypeEnum recordUpdateType = ("A".equalsIgnoreCase(accountRecord.getBillType())
                || "E".equalsIgnoreCase(accountRecord.getBillType())
                || "occba_moneyincome".equalsIgnoreCase(accountRecord.getBillEntity()) || "occpic_rebatestatement".equalsIgnoreCase(accountRecord.getBillEntity()))?RecordUpdateTypeEnum.JSZF:RecordUpdateTypeEnum.YETZ;
        // ONLYUPDATEACCOUNT reaches the final else branch of reCalculateForAccountInfo, which adds
        // the amount to the balance. A negative amount therefore lowers it, as long as available
        // balance stays at or above zero.
        updateAccountAndRebateFlowRecord(accountRecord,accountInfo,recordUpdateType,CalculationTypeEnum.ONLYUPDATEACCOUNT);

        return accountInfo;
    }

    /**
     * 更新可用额度
     * 更新流水表数据
     */
    public static DynamicObject adjustRebateAccountApplyAndRecord(AccountRecord accountRecord){

        // Creates the account when missing, as adjustRebateAccountAmountAndRecord does.
        DynamicObject accountInfo = queryOrAddAccountInfo(accountRecord);
        RecordUpdateTypeEnum recordUpdateType = RecordUpdateTypeEnum.APPLY; // 默认可用余额调整

        // DDBG 订单变更
        if("ocbsoc_xsaleorder".equalsIgnoreCase(accountRecord.getBillEntity()) || "D".equalsIgnoreCase(accountRecord.getBillType())){
            recordUpdateType = RecordUpdateTypeEnum.DDBG;
        }
        // This routine does not read calculationType; it has its own arithmetic on available
        // balance and balance.
        updateAccountApplyAndRebateFlowRecord(accountRecord,accountInfo,recordUpdateType,CalculationTypeEnum.ONLYUPDATEACCOUNT);

        return accountInfo;
    }

    /**
     * 更新余额占用金额
     */
    public static DynamicObject adjustOccupyAmountAndRecord(AccountRecord accountRecord){

        // Occupying requires an existing account; no account is created here.
        DynamicObject accountInfo = getRebateAccountInfo(accountRecord);
        updateAccountAndRebateFlowRecord(accountRecord,accountInfo, RecordUpdateTypeEnum.YEDJ,CalculationTypeEnum.OCCUPYAMOUNT);

        return accountInfo;
    }

    /**
     * 资金账户及流水变更处理
     */
    private static void updateAccountAndRebateFlowRecord(AccountRecord accountRecord,DynamicObject rebateAccount,
                                                         RecordUpdateTypeEnum recordUpdateType,
                                                         CalculationTypeEnum calculationType){
        // The flow record is built first, and beforeamount is read before
        // reCalculateForAccountInfo overwrites the balance. Swapping these steps would record the
        // new balance as both before and after.
        DynamicObject rebateRecord = buildRebateRecord(accountRecord,recordUpdateType);
        rebateRecord.set("beforeamount",rebateAccount.getBigDecimal("balance"));
        reCalculateForAccountInfo(accountRecord,rebateAccount,calculationType);
        // The account is persisted before the flow record is saved.
        SaveServiceHelper.update(rebateAccount);
        rebateRecord.set("afteramount",rebateAccount.getBigDecimal("balance"));
        // 使用金额时，变化金额取余额实际变化
        if(calculationType == CalculationTypeEnum.USEAMOUNT){
            // For example, a balance of 100 falling to 70 gives -30, replacing the positive amount
            // that buildRebateRecord put in changeamount.
            BigDecimal changeAmount = rebateRecord.getBigDecimal("afteramount").subtract(rebateRecord.getBigDecimal("beforeamount"));
            rebateRecord.set("changeamount",changeAmount);
        }

        SaveServiceHelper.save(new DynamicObject[] { rebateRecord });
    }

    /**
     * 资金账户可用额度及流水变更处理
     */
    private static void updateAccountApplyAndRebateFlowRecord(AccountRecord accountRecord,DynamicObject rebateAccount,
                                                         RecordUpdateTypeEnum recordUpdateType,
                                                         CalculationTypeEnum calculationType){
        DynamicObject rebateRecord = buildRebateRecord(accountRecord,recordUpdateType);
        // Works on available balance, not balance minus occupied amount. For example, available 50
        // with an amount of 80 gives -30 and throws, while available 50 with an amount of 20
        // leaves 30.
        BigDecimal availablebalance = rebateAccount.getBigDecimal("availablebalance");
        BigDecimal amount = availablebalance.subtract(accountRecord.getAmount());
        if(amount.compareTo(BigDecimal.ZERO) < 0){
            throw new KDBizException(String.format(ResManager.loadKDString("更新资金账户余额不足。", "IncentiveServiceHelper_9", "occ-occba-business", new Object[0])));
        }
        BigDecimal balance = rebateAccount.getBigDecimal("balance");
        // Balance drops by the same amount and occupyamount is left as it is. The flow record logs
        // balance, not available balance, as before and after.
        BigDecimal balanceUpdate = balance.subtract(accountRecord.getAmount());
        rebateAccount.set("balance",balanceUpdate);
        rebateAccount.set("availablebalance",amount);
        rebateAccount.set("updatedatetime",TimeServiceHelper.now());
        SaveServiceHelper.update(rebateAccount);
        rebateRecord.set("beforeamount",balance);
        rebateRecord.set("afteramount",balanceUpdate);
        SaveServiceHelper.save(new DynamicObject[] { rebateRecord });
    }

    /**
     * 重新计算账户信息
     * @param accountRecord
     * @param accountInfo
     * @param calculationType
     */
    public static void reCalculateForAccountInfo(AccountRecord accountRecord, DynamicObject accountInfo, CalculationTypeEnum calculationType){

        // Reads balance and occupied amount, derives new values in local variables and writes them
        // back only after every check passes. An exception therefore leaves accountInfo unchanged.
        BigDecimal beforeAccountAmount = accountInfo.getBigDecimal("balance");
        BigDecimal afterAccountAmount = beforeAccountAmount;
        BigDecimal soAmount = accountRecord.getAmount();
        BigDecimal occupyAmount = accountInfo.getBigDecimal("occupyamount");

        // USEAMOUNT takes the amount off the balance, which must stay at or above zero.
        if(calculationType == CalculationTypeEnum.USEAMOUNT){
            afterAccountAmount = beforeAccountAmount.subtract(soAmount);
            if(afterAccountAmount.compareTo(BigDecimal.ZERO) < 0){
                throw new KDBizException(ResManager.loadKDString("资金账户余额不足。","IncentiveBalanceHelper_0","occ-occba-business",new Object[0]));
            }
            // 需要更新占用时，同步释放占用金额
            if(soAmount.compareTo(BigDecimal.ZERO) > 0 && accountRecord.isUpdateOccupy()){
                occupyAmount = occupyAmount.subtract(soAmount);
                if(occupyAmount.compareTo(BigDecimal.ZERO) < 0){
                    throw new KDBizException(String.format("原账户占用金额为%s，本次释放占用金额为%s，占用总金额不允许小于0。",accountInfo.getBigDecimal("occupyamount").toPlainString(),soAmount.toPlainString()));
                }
            }
        } else if(calculationType == CalculationTypeEnum.USEAMOUNTRELEASE){
            // USEAMOUNTRELEASE adds the amount back, so the negative-balance check can only fail
            // for a negative amount.
            afterAccountAmount = beforeAccountAmount.add(soAmount);
            if(afterAccountAmount.compareTo(BigDecimal.ZERO) < 0){
                throw new KDBizException(ResManager.loadKDString("资金账户余额不足。","IncentiveBalanceHelper_0","occ-occba-business",new Object[0]));
            }
        } else if(calculationType == CalculationTypeEnum.OCCUPYAMOUNT){
            // OCCUPYAMOUNT leaves balance unchanged and raises occupy, which may not exceed the
            // balance. For example, balance 100 and occupy 90 reject a new occupy of 20.
            occupyAmount = occupyAmount.add(accountRecord.getAmount());
            if(occupyAmount.compareTo(beforeAccountAmount) > 0){
                throw new KDBizException(String.format("原账户占用金额为%s，本次占用金额为%s，占用总金额不允许大于账户金额。",
                        accountInfo.getBigDecimal("occupyamount").toPlainString(),soAmount.toPlainString()));
            }
        }else{
            // Any other type, including ONLYUPDATEACCOUNT, adds the signed amount to the balance.
            afterAccountAmount = beforeAccountAmount.add(accountRecord.getAmount());
        }
        // In every branch, available balance here is the new balance minus the new occupy amount,
        // and it must not be negative.
        BigDecimal availablebalance = afterAccountAmount.subtract(occupyAmount);
        if(availablebalance.compareTo(BigDecimal.ZERO) < 0){
            throw new KDBizException(String.format("原账户可用余额为%s，本次抵扣金额为%s，可用余额不允许小于0。",accountInfo.getBigDecimal("availablebalance").toPlainString(),soAmount.toPlainString()));
        }
        // These sets change only the in-memory object; persisting it is left to the caller, as
        // updateAccountAndRebateFlowRecord does with SaveServiceHelper.update.
        accountInfo.set("occupyamount", occupyAmount);
        accountInfo.set("availablebalance", availablebalance);
        accountInfo.set("balance", afterAccountAmount);
        accountInfo.set("updatedatetime", TimeServiceHelper.now());
    }

    /**
     * 根据记录参数构建流水记录
     *
     * @param accountRecord  记录参数
     * @param recordUpdateType 流水信息: transactiontype
     */
    private static DynamicObject buildRebateRecord(AccountRecord accountRecord,RecordUpdateTypeEnum recordUpdateType){

        DynamicObject rebateRecord = BusinessDataServiceHelper.newDynamicObject("occba_flowrecord");
        // When the record carries no bill entity, it is derived from the bill type, so one of the
        // two must be given for billentity to be filled.
        String billEntity = StringUtils.isEmpty(accountRecord.getBillEntity())? getBillEntityByBillType(accountRecord.getBillType()):accountRecord.getBillEntity();
        rebateRecord.set("billentity", billEntity);
        rebateRecord.set("billtype",accountRecord.getBillType());
        rebateRecord.set("sourcebillno",  accountRecord.getSourceBillNo());
        rebateRecord.set("sourcebillid", accountRecord.getSourceBillId());

        rebateRecord.set("createtime", TimeServiceHelper.now());
        // 页面的流水类型
        rebateRecord.set("transaction", recordUpdateType.getValue());
        // Defaults to the requested amount; updateAccountAndRebateFlowRecord overwrites it for
        // USEAMOUNT.
        rebateRecord.set("changeamount", accountRecord.getAmount());

        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"org",accountRecord.getOrgId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"office",accountRecord.getOfficeId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"country",accountRecord.getCountryId());//国别
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"channel",accountRecord.getChannelId());//销售渠道
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"accout",accountRecord.getAccountType());//账户类型
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"areadept",accountRecord.getAreaDeptId());//分销区域
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"customer",accountRecord.getCustomerId());//客户

        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"stmcurrency",accountRecord.getCurrencyId());//币种
        // The creator is the user of the current request context, not a value from accountRecord.
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"creator", RequestContext.get().getCurrUserId());
        DynamicObjectUtils.setDynamicObjectLPkValue(rebateRecord,"receivechannel",accountRecord.getReceiveChannelId()); //收货方
        return rebateRecord;
    }

    /**
     * 通过单据类型，获取对应的单据标识
     * @param billType A 返利单 B 销售订单 C 余额调整单 D 借款申请单 E 收入认定单 F 补返货流程单
     */
    private static String getBillEntityByBillType(String billType){
        String billEntity = "";
        // A null billType makes this string switch throw a NullPointerException, and an unknown
        // type leaves the empty string.
        switch (billType) {
            case "A":
                billEntity = "occpic_rebatestatement";
                break;
            case "B":
                billEntity = "ocbsoc_saleorder";
                break;
            case "C":
                billEntity = "occba_balanceadjust";
                break;
            case "D":
                billEntity = "ocbsoc_xsaleorder";
                break;
            case "E":
                billEntity = "occba_moneyincome";
                break;
            case "F":
                billEntity = "ocmem_mc_reimburse";
                break;
            default:
                break;
        }
        return  billEntity;
    }

    /**
     * 通过维度信息，组装查询条件，获取账户信息
     */
    private static DynamicObject getRebateAccountInfo(AccountRecord accountRecord) {
        DynamicObject accountInfo = queryRebateAccount(accountRecord);
        if (accountInfo == null){
            throw new KDBizException(ResManager.loadKDString("找不到对应的资金账户。", "IncentiveBalanceHelper_2", "occ-occba-business",new Object[0]));
        }
        return accountInfo;
    }

    /**
     * 通过维度信息，查询资金账户信息
     * @param orgId  组织
     * @param customerId 客户
     * @param channelId 销售渠道
     * @param accountTypeId 账户类型
     * @param currencyId 币种
     */
    @Deprecated
    public static DynamicObject queryRebateAccountInfo(long orgId,long customerId,long channelId,long accountTypeId,long currencyId){

        // Matches on five dimensions only, without receiving channel, and queries through ORM
        // rather than BusinessDataServiceHelper.
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and(new QFilter("customer", "=", customerId));
        filter.and(new QFilter("channel", "=", channelId));
        filter.and(new QFilter("accounttype", "=", accountTypeId));
        filter.and(new QFilter("setcurrency", "=", currencyId));
        // 结算客户账户
        return ORM.create().queryOne("ocdbd_rebateaccount", filter.toArray());
    }

    /**
     * 通过维度信息，查询账户信息
     */
    private static DynamicObject queryRebateAccount(AccountRecord accountRecord){
        // Filters on the same six dimensions that queryOrAddAccountInfo writes to a new account.
        // The loaded fields include balance, occupyamount and availablebalance, which the update
        // routines read.
        QFilter filter = new QFilter("org", "=", accountRecord.getOrgId());
        filter.and(new QFilter("channel", "=", accountRecord.getChannelId()));
        filter.and(new QFilter("customer", "=", accountRecord.getCustomerId()));
        filter.and(new QFilter("setcurrency", "=", accountRecord.getCurrencyId()));
        filter.and(new QFilter("accounttype", "=", accountRecord.getAccountType()));
        filter.and(new QFilter("receivechannel", "=", accountRecord.getReceiveChannelId()));
        return BusinessDataServiceHelper.loadSingle("ocdbd_rebateaccount",
                "id,org,customer,number,channel,accounttype,currency,setcurrency,occupyamount,balance,updatedatetime,availablebalance,receivechannel,type",filter.toArray());
    }

    /**
     * 通过条件组织，获取客户有效的账户
     * @param orgId 组织
     * @param customerId 客户
     * @param channelId 销售渠道
     * @param receiveChannelId 收货方
     * @param accountTypeId 账户类型
     * @param currencyId 币种
     */
    public static DynamicObject queryRebateAccount(long orgId, long customerId, long channelId, long receiveChannelId, long accountTypeId, long currencyId){
        QFilter filter = new QFilter("accounttype", "=", accountTypeId);
        filter.and("setcurrency", "=", currencyId);
        filter.and("channel", "=", channelId);
        // A positive receiving channel replaces org and customer as the match keys; for example,
        // receiveChannelId 0 filters by org and customer instead.
        if(receiveChannelId> 0){
            filter.and("receivechannel", "=", receiveChannelId);
        }else{
            filter.and("org", "=", orgId);
            filter.and("customer", "=", customerId);
        }
        return BusinessDataServiceHelper.loadSingle("ocdbd_rebateaccount",
                "id,org,customer,number,channel,accounttype,currency,setcurrency,occupyamount,balance,updatedatetime,availablebalance,receivechannel,type",filter.toArray());
    }
}
