/*
 * Exercises the rebate account pool service through service dispatch, using records for one org,
 * customer and channel. It then reads back accounts, flow records and item supplement records.
 * call puts the records in a mutable list passed as the single argument and prints the inputs. It
 * then prints the result as one ServiceResult, a list of them, or done, and prints the accounts
 * after every call so each effect shows in order. Records given a supList carry item quantities,
 * used here with account type ITEMS. RebateServiceInvokeHelper is also called directly to show its
 * results without dispatch.
 */
package kd.occ.occba.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ItemSup;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;
import kd.occ.occba.common.enums.ItemSupUpdateTypeEnum;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

/**
 * 资金池服务示例：经平台服务分发调用结算付款、余额调整、占用/释放、使用余额及三个批量接口，打印入参、结果与调用后的账户、流水、货补池
 */
public class PoolServiceExample {

    /** 普通资金账户类型 */
    private static final long PLAIN = 41L;
    /** 支持商品明细账的资金账户类型 */
    private static final long ITEMS = 42L;

    public static void run() {
        // The item record is built first so it can go with JS-002 as the second record of one
        // settlement call.
        AccountRecord items = record("A", "JS-003", ITEMS, "2000", null);
        call("settlementPayment", record("A", "JS-001", PLAIN, "1000", null));
        call("settlementPayment", record("A", "JS-002", PLAIN, "500", null), withItems(items, "100"));
        // A negative adjustment of -200 on the plain account.
        call("balanceAdjustment", record("C", "TZ-001", PLAIN, "-200", null));
        // On SO-001 the calls occupy 300, release 100, then use 200 with the release-occupy flag
        // set.
        call("balanceOccupy", record("B", "SO-001", PLAIN, "300", null));
        call("releaseOccupy", record("B", "SO-001", PLAIN, "100", null));
        AccountRecord use = record("B", "SO-001", PLAIN, "200", null);
        use.setUpdateOccupy(true);
        call("usebalance", use);

        // 回款单（只给单据标识）为另一组织的客户开立账户
        AccountRecord income = record(null, "SK-001", PLAIN, "300", "A");
        income.setBillEntity("occba_moneyincome");
        income.setOrgId(2L);
        income.setCustomerId(12L);
        income.setChannelId(22L);
        call("updateRebateAccountPool", income);
        // One batch of three records with update types B, B and D. The last asks 99999, far above
        // the balances settled earlier.
        call("batchUpdateRebateAccount", record("B", "SO-002", PLAIN, "100", "B"),
                withItems(record("B", "SO-003", ITEMS, "500", "B"), "20"), record("B", "SO-004", PLAIN, "99999", "D"));
        // Reuses bill SO-003 and its item quantity of 20, now with update type D and the occupy
        // flag set.
        AccountRecord itemUse = withItems(record("B", "SO-003", ITEMS, "500", "D"), "20");
        itemUse.setUpdateOccupy(true);
        call("batchUpdateRebateAccountList", itemUse);

        List<AccountRecord> release = List.of(record("B", "SO-002", PLAIN, "100", "C"));
        System.out.println("-- RebateServiceInvokeHelper.getRebateServiceResult");
        print(release);
        // Called directly rather than through dispatch, and each returned result is printed with
        // toJSONString.
        RebateServiceInvokeHelper.getRebateServiceResult(release)
                .forEach(result -> System.out.println("  <- " + result.toJSONString()));
        printAccounts();

        System.out.println("-- flow records: bill transaction change before -> after");
        // A null filter loads every flow record, not only those written by this example.
        for (DynamicObject flow : BusinessDataServiceHelper.load("occba_flowrecord", "id", null)) {
            System.out.printf("  %s %s %s %s -> %s%n", flow.getString("sourcebillno"), RecordUpdateTypeEnum.getName(flow.getString("transaction")),
                    plain(flow, "changeamount"), plain(flow, "beforeamount"), plain(flow, "afteramount"));
        }
        System.out.println("-- item pool records: bill type qty before -> after");
        for (DynamicObject record : BusinessDataServiceHelper.load("occba_suprecord", "id", null)) {
            System.out.printf("  %s %s %s %s -> %s%n", record.getString("sourcebillno"), ItemSupUpdateTypeEnum.getName(record.getString("updatetype")),
                    plain(record, "updateqty"), plain(record, "beforeqty"), plain(record, "afterqty"));
        }
    }

    /** 经服务分发调用资金池服务，打印入参、结果与账户 */
    private static void call(String method, AccountRecord... records) {
        List<AccountRecord> list = new ArrayList<>(List.of(records));
        System.out.println("-- " + method);
        print(list);
        try {
            // The list goes into a one-element Object[], so the service receives a single List
            // parameter.
            Object result = DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_RebateAccountPoolService",
                    method, new Object[] {list});
            if (result instanceof ServiceResult) {
                System.out.println("  <- " + ((ServiceResult) result).toJSONString());
            } else if (result instanceof List) {
                ((List<?>) result).forEach(r -> System.out.println("  <- " + ((ServiceResult) r).toJSONString()));
            } else {
                System.out.println("  <- done");
            }
        } catch (RuntimeException e) {
            System.out.println("  <- " + e.getMessage());
        }
        printAccounts();
    }

    /**
     * Org 1, customer 11, channel 21 and currency 31 are fixed. billType and updateType may be
     * null.
     */
    private static AccountRecord record(String billType, String billNo, long accountType, String amount, String updateType) {
        AccountRecord record = new AccountRecord();
        record.setOrgId(1L);
        record.setCustomerId(11L);
        record.setChannelId(21L);
        record.setCurrencyId(31L);
        record.setAccountType(accountType);
        record.setAmount(new BigDecimal(amount));
        record.setBillType(billType);
        record.setSourceBillNo(billNo);
        record.setUpdateType(updateType);
        return record;
    }

    /**
     * Attaches one item line with fixed item, material, unit and auxiliary property ids and the
     * given quantity. It returns the same record so calls can be chained.
     */
    private static AccountRecord withItems(AccountRecord record, String qty) {
        ItemSup sup = new ItemSup();
        sup.setItemId(51L);
        sup.setMaterialId(61L);
        sup.setUnitId(71L);
        sup.setAuxptyId(81L);
        sup.setUpdateQty(new BigDecimal(qty));
        record.setSupList(List.of(sup));
        return record;
    }

    private static void print(List<AccountRecord> records) {
        for (AccountRecord r : records) {
            // Only the first item line's quantity is printed; withItems always sets exactly one
            // line.
            System.out.printf("  -> %s bill %s/%s update %s key %s amount %s%s%s%n", r.getSourceBillNo(), r.getBillType(),
                    r.getBillEntity(), r.getUpdateType(), r.getKey(), r.getAmount(), r.isUpdateOccupy() ? " release occupy" : "",
                    r.getSupList() == null ? "" : " item qty " + r.getSupList().get(0).getUpdateQty());
        }
    }

    private static void printAccounts() {
        for (DynamicObject a : BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id", null)) {
            System.out.printf("  account %s type %s org %s customer %s: balance %s occupy %s available %s%n",
                    a.getString("number"), a.getString("accounttype.name"), a.getString("org.name"), a.getString("customer.name"),
                    plain(a, "balance"), plain(a, "occupyamount"), plain(a, "availablebalance"));
        }
        for (DynamicObject p : BusinessDataServiceHelper.load("occba_supplement", "id", null)) {
            System.out.printf("  item pool %s %s: sup %s occupy %s available %s%n", p.getString("number"),
                    p.getString("item.name"), plain(p, "supqty"), plain(p, "occupyqty"), plain(p, "availableqty"));
        }
    }

    private static String plain(DynamicObject row, String field) {
        // stripTrailingZeros followed by toPlainString prints 1000.00 as 1000 instead of 1E+3, and
        // 0.50 as 0.5.
        return row.getBigDecimal(field).stripTrailingZeros().toPlainString();
    }
}
