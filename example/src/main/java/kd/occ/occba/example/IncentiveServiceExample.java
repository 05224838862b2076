/*
 * Calls the rebate service through service dispatch in a fixed sequence: create balances, adjust,
 * occupy, use, adjust occupation, apply, then query. It ends by printing the accounts and flow
 * records of channel 22. Every record comes from record, which fixes org 2, customer 12, channel
 * 22 and currency 31, so each call hits the same accounts and later steps see what earlier ones
 * left. call prints the arguments and then the result, or the message of a refused KDBizException,
 * and the run goes on.
 */
package kd.occ.occba.example;

import java.math.BigDecimal;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

/**
 * 返利服务示例：经服务分发建立账户、占用、使用、调整可用额度并查询，最后列出账户与流水
 */
public class IncentiveServiceExample {

    public static void run() {
        // Both income records carry only a bill entity and target account type 41, with amounts
        // 1000 and 200.
        call("batchUpdateAccountAmountAndRecord", List.of(record("MI-001", 41L, "1000", null, "occba_moneyincome"),
                record("MI-002", 41L, "200", null, "occba_moneyincome")));
        call("updateRebateAccountAmountAndRecord", record("BA-001", 42L, "300", "C", null));
        call("batchUpdateOccupyAmountAndRecord", List.of(record("SO-001", 41L, "300", "B", null)));
        AccountRecord use = record("SO-001", 41L, "100", "B", null);
        // The flag marks this use as also releasing occupation, which the pool example prints as
        // "release occupy". The second record in the same call leaves it unset.
        use.setUpdateOccupy(true);
        call("useIncentiveBalance", List.of(use, record("SO-001", 41L, "50", "B", null)));
        call("useIncentiveBalanceByAccountRecord", record("BA-002", 41L, "80", null, "occba_balanceadjust"));
        // The adjustment amount is negative, -50, for bill SO-002.
        call("adjustOccupyAmountAndRecord", record("SO-002", 41L, "-50", "B", null));
        call("batchUpdateAccountApplyAndRecord", List.of(record("XO-001", 41L, "120", "D", null)));
        call("updateRebateAccountApplyAndRecord", record("XO-002", 42L, "30", null, "ocbsoc_saleorder"));
        // Occupies 5000 on the same account, far above the earlier amounts. A KDBizException
        // refusal is printed by call instead of stopping the run.
        call("batchUpdateOccupyAmountAndRecord", List.of(record("SO-003", 41L, "5000", "B", null)));
        // The query arguments are separate varargs whose values match the ones record fixes: org
        // 2, customer 12, channel 22, then account type and currency 31.
        call("getRebateAccountInfo", 2L, 12L, 22L, 41L, 31L);
        call("getRebateAccountAmountInfo", 2L, 12L, 22L, 42L, 31L);
        call("getCollectAccountAmount", "22", "1");

        QFilter channel = new QFilter("channel", "=", 22L);
        System.out.println("accounts of channel 22 (account type: balance / occupied / available):");
        // Each account line prints balance, occupied and available amounts in the order the header
        // above names them.
        for (DynamicObject account : BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id", channel.toArray())) {
            System.out.println("  " + account.getString("number") + " " + account.getString("accounttype.name") + ": "
                    + account.getBigDecimal("balance") + " / " + account.getBigDecimal("occupyamount") + " / "
                    + account.getBigDecimal("availablebalance"));
        }
        System.out.println("flow records of channel 22 (bill, entity, transaction: change, before -> after):");
        // Each flow line prints the bill number, bill entity key and transaction name, then the
        // change amount, before amount and after amount. RecordUpdateTypeEnum turns the stored
        // transaction code into its name.
        for (DynamicObject flow : BusinessDataServiceHelper.load("occba_flowrecord", "id", channel.toArray())) {
            System.out.println("  " + flow.getString("sourcebillno") + " " + DynamicObjectUtils.getStrPkValue(flow, "billentity")
                    + " " + RecordUpdateTypeEnum.getName(flow.getString("transaction")) + ": " + flow.getBigDecimal("changeamount") + ", "
                    + flow.getBigDecimal("beforeamount") + " -> " + flow.getBigDecimal("afteramount"));
        }
    }

    /**
     * billType and billEntity may be null. Income bills pass only an entity, order-style bills
     * pass only a type, and XO-002 passes only the sale order entity.
     */
    private static AccountRecord record(String billNo, long accountType, String amount, String billType, String billEntity) {
        AccountRecord record = new AccountRecord();
        record.setOrgId(2L);
        record.setCustomerId(12L);
        record.setChannelId(22L);
        record.setCurrencyId(31L);
        record.setAccountType(accountType);
        record.setAmount(new BigDecimal(amount));
        record.setBillType(billType);
        record.setBillEntity(billEntity);
        record.setSourceBillNo(billNo);
        return record;
    }

    private static void call(String method, Object... args) {
        // NotWriteDefaultValue leaves default-valued fields out of the printed arguments.
        System.out.println(method + " " + JSON.toJSONString(args, SerializerFeature.NotWriteDefaultValue));
        try {
            // args is passed on as the argument array. A single List argument therefore becomes
            // one parameter, while the query calls pass five separate parameters.
            Object result = DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_rebateService", method, args);
            System.out.println("  -> " + JSON.toJSONString(result));
        } catch (KDBizException e) {
            System.out.println("  -> refused: " + e.getMessage());
        }
    }
}
