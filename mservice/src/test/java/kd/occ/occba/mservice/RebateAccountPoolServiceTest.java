/*
 * Exercises RebateAccountPoolService end to end through platform service dispatch against an
 * in-memory store. Each test starts from a seed of one row per referenced master-data entity, a
 * plain account type and an item-supported one. It then builds AccountRecord lists, invokes a
 * method by name and checks the resulting account amounts, flow records and item pool.
 * Single-operation methods are checked through the ServiceResult code and message, and batch
 * methods through one result per bill.
 */
package kd.occ.occba.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ItemSup;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;
import kd.occ.occba.mservice.api.RebateAccountPoolService;
import kd.occ.occba.servicehelper.ServiceFactory;

/**
 * 资金池服务：经平台服务分发调用各服务方法，校验账户、流水与货补池
 */
public class RebateAccountPoolServiceTest {

    private static final long PLAIN = 41L;
    private static final long ITEMS = 42L;

    /**
     * Clearing the store first keeps accounts and flow records from earlier tests out of the
     * counts asserted below.
     */
    @BeforeEach
    public void seed() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(1L);
        for (String entity : new String[] {"bos_user", "bos_org", "bd_customer", "ocdbd_channel", "bd_currency",
                "ocdbd_iteminfo", "bd_material", "bd_measureunits", "bd_auxproperty"}) {
            save(entity, 1L, null);
        }
        save("ocdbd_incentiveaccount", PLAIN, null);
        save("ocdbd_incentiveaccount", ITEMS, "issupportitem");
        for (String id : new String[] {"occpic_rebatestatement", "ocbsoc_saleorder", "occba_balanceadjust", "occba_moneyincome"}) {
            DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
            entity.set("id", id);
            SaveServiceHelper.save(new DynamicObject[] {entity});
        }
    }

    /**
     * A non-null flag names a boolean field set to true, which is how the ITEMS account type gets
     * issupportitem.
     */
    private static void save(String entity, long id, String flag) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        row.set("name", entity + id);
        if (flag != null) {
            row.set(flag, true);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /** 单据类型、单据编号、账户类型、金额、更新类型（批量接口用） */
    private static AccountRecord record(String billType, String billNo, long accountType, String amount, String updateType) {
        // Org, customer, channel and currency are all 1, so within a test the account type alone
        // selects the account.
        AccountRecord record = new AccountRecord();
        record.setOrgId(1L);
        record.setCustomerId(1L);
        record.setChannelId(1L);
        record.setCurrencyId(1L);
        record.setAccountType(accountType);
        record.setAmount(new BigDecimal(amount));
        record.setBillType(billType);
        record.setSourceBillNo(billNo);
        record.setUpdateType(updateType);
        return record;
    }

    /**
     * Attaches one item line whose updateQty is the item quantity moved alongside the amount; all
     * its ids point at the seeded row 1.
     */
    private static AccountRecord withItems(AccountRecord record, String qty) {
        ItemSup sup = new ItemSup();
        sup.setItemId(1L);
        sup.setMaterialId(1L);
        sup.setUnitId(1L);
        sup.setAuxptyId(1L);
        sup.setUpdateQty(new BigDecimal(qty));
        record.setSupList(new ArrayList<>(List.of(sup)));
        return record;
    }

    /**
     * The records are copied into a mutable ArrayList and passed as the single argument of the
     * named method.
     */
    private static Object invoke(String method, AccountRecord... records) {
        return DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_RebateAccountPoolService", method,
                new Object[] {new ArrayList<>(List.of(records))});
    }

    private static ServiceResult call(String method, AccountRecord... records) {
        return (ServiceResult) invoke(method, records);
    }

    @SuppressWarnings("unchecked")
    private static List<ServiceResult> batch(AccountRecord... records) {
        return (List<ServiceResult>) invoke("batchUpdateRebateAccount", records);
    }

    /**
     * Seeds a balance through settlement under bill JS-0, so later flow strings start with AJS-0.
     */
    private static void settle(long accountType, String amount) {
        assertEquals(200, call("settlementPayment", record("A", "JS-0", accountType, amount, null)).getCode());
    }

    private static DynamicObject account(long accountType) {
        return BusinessDataServiceHelper.loadSingle("ocdbd_rebateaccount", "id",
                new QFilter("accounttype", "=", accountType).toArray());
    }

    /** 账户的余额、占用金额、可用余额 */
    private static void assertAccount(long accountType, String balance, String occupy, String available) {
        DynamicObject account = account(accountType);
        // compareTo ignores scale, so 100 and 100.00 count as equal.
        assertEquals(0, new BigDecimal(balance).compareTo(account.getBigDecimal("balance")), "balance");
        assertEquals(0, new BigDecimal(occupy).compareTo(account.getBigDecimal("occupyamount")), "occupyamount");
        assertEquals(0, new BigDecimal(available).compareTo(account.getBigDecimal("availablebalance")), "availablebalance");
    }

    /**
     * Concatenates each flow's transaction code and source bill number in load order; for example,
     * A and JS-1 give AJS-1.
     */
    private static String transactions() {
        StringBuilder result = new StringBuilder();
        for (DynamicObject flow : BusinessDataServiceHelper.load("occba_flowrecord", "id", null)) {
            result.append(flow.getString("transaction")).append(flow.getString("sourcebillno")).append(' ');
        }
        return result.toString().trim();
    }

    /**
     * Checks for the 500 code and that the message contains the fragment, showing the full message
     * when it does not.
     */
    private static void assertError(ServiceResult result, String message) {
        assertEquals(500, result.getCode());
        assertTrue(result.getErrorMsg().contains(message), result.getErrorMsg());
    }

    /**
     * The first settlement creates the account at 100, and the second adds 50 to that same
     * account. The result is 150, with one account row and one flow per bill.
     */
    @Test
    public void settlementCreatesAccountThenCreditsIt() {
        assertEquals(200, call("settlementPayment", record("A", "JS-1", PLAIN, "100", null)).getCode());
        assertAccount(PLAIN, "100", "0", "100");
        assertEquals(200, call("settlementPayment", record("A", "JS-2", PLAIN, "50", null)).getCode());
        assertEquals(1, BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id", null).length);
        assertAccount(PLAIN, "150", "0", "150");
        assertEquals("AJS-1 AJS-2", transactions());
    }

    /**
     * Adjusting 100 by -30 leaves 70 with the occupation untouched, and the flow records
     * transaction D with the before and after balances.
     */
    @Test
    public void balanceAdjustmentChangesTheAccount() {
        settle(PLAIN, "100");
        assertEquals(200, call("balanceAdjustment", record("C", "TZ-1", PLAIN, "-30", null)).getCode());
        assertAccount(PLAIN, "70", "0", "70");
        DynamicObject flow = BusinessDataServiceHelper.loadSingle("occba_flowrecord", "id",
                new QFilter("sourcebillno", "=", "TZ-1").toArray());
        assertEquals("D", flow.getString("transaction"));
        assertEquals(0, new BigDecimal("100").compareTo(flow.getBigDecimal("beforeamount")));
        assertEquals(0, new BigDecimal("70").compareTo(flow.getBigDecimal("afteramount")));
    }

    /**
     * Occupying 40 keeps the balance at 100 and drops the available amount to 60. Releasing 15
     * then lowers the occupation to 25 and raises available to 75. The flows record B for the
     * occupation and G for the release.
     */
    @Test
    public void occupyThenRelease() {
        settle(PLAIN, "100");
        assertEquals(200, call("balanceOccupy", record("B", "SO-1", PLAIN, "40", null)).getCode());
        assertAccount(PLAIN, "100", "40", "60");
        assertEquals(200, call("releaseOccupy", record("B", "SO-1", PLAIN, "15", null)).getCode());
        assertAccount(PLAIN, "100", "25", "75");
        assertEquals("AJS-0 BSO-1 GSO-1", transactions());
    }

    /**
     * Using 30 with updateOccupy lowers the balance from 100 to 70 and the occupation from 40 to
     * 10, so available stays 60; the flow is E.
     */
    @Test
    public void useBalanceReleasesTheOccupation() {
        settle(PLAIN, "100");
        call("balanceOccupy", record("B", "SO-1", PLAIN, "40", null));
        AccountRecord use = record("B", "SO-1", PLAIN, "30", null);
        use.setUpdateOccupy(true);
        assertEquals(200, call("usebalance", use).getCode());
        assertAccount(PLAIN, "70", "10", "60");
        assertEquals("AJS-0 BSO-1 ESO-1", transactions());
    }

    /**
     * The second SO-2 record needs 500 against 100, so the whole bill is refused, including its
     * valid 10 occupation, while SO-1's 30 is posted. The refused bill's result comes first, and
     * there is one result per bill although three records went in.
     */
    @Test
    public void batchGivesOneResultPerBillAndPostsOnlyGoodBills() {
        settle(PLAIN, "100");
        AccountRecord good = record("B", "SO-1", PLAIN, "30", "B");
        AccountRecord badFirst = record("B", "SO-2", PLAIN, "10", "B");
        AccountRecord bad = record("B", "SO-2", PLAIN, "500", "D");
        @SuppressWarnings("unchecked")
        List<ServiceResult> results = (List<ServiceResult>) invoke("batchUpdateRebateAccountList", good, badFirst, bad);
        assertEquals(2, results.size());
        assertEquals("SO-2", results.get(0).getBillNo());
        assertError(results.get(0), "SO-2");
        assertEquals("SO-1", results.get(1).getBillNo());
        assertEquals(200, results.get(1).getCode());
        assertAccount(PLAIN, "100", "30", "70");
        assertEquals("AJS-0 BSO-1", transactions());
    }

    /**
     * A record that names the money-income entity, has update type A and has no bill type is
     * routed by the invoke helper to the pool service. That service creates the account at 100.
     */
    @Test
    public void invokeHelperReachesThePoolService() {
        AccountRecord income = record(null, "SK-1", PLAIN, "100", "A");
        income.setBillEntity("occba_moneyincome");
        List<ServiceResult> results = RebateServiceInvokeHelper.getRebateServiceResult(List.of(income));
        assertEquals(1, results.size());
        assertEquals(200, results.get(0).getCode());
        assertAccount(PLAIN, "100", "0", "100");
        assertEquals("ASK-1", transactions());
    }

    @Test
    public void serviceFactoryFindsTheServiceByItsInterface() {
        assertInstanceOf(RebateAccountPoolServiceImpl.class, ServiceFactory.getService(RebateAccountPoolService.class));
    }

    /**
     * Occupying 120 on a balance of 100 is refused on both the single and the batch path, and the
     * account stays at 100/0/100.
     */
    @Test
    public void occupyingBeyondTheBalanceIsRefused() {
        settle(PLAIN, "100");
        assertError(call("balanceOccupy", record("B", "SO-1", PLAIN, "120", null)), "不允许大于账户金额");
        assertError(batch(record("B", "SO-2", PLAIN, "120", "B")).get(0), "不允许大于账户金额");
        assertAccount(PLAIN, "100", "0", "100");
    }

    @Test
    public void usingBeyondTheBalanceIsRefused() {
        settle(PLAIN, "100");
        assertError(call("usebalance", record("B", "SO-1", PLAIN, "120", null)), "余额不足");
        // Using 120 against a balance of 100 is refused the same way on both paths.
        assertError(batch(record("B", "SO-2", PLAIN, "120", "D")).get(0), "余额不足");
        assertAccount(PLAIN, "100", "0", "100");
    }

    @Test
    public void releasingBeyondTheOccupiedAmountIsRefused() {
        // With 20 occupied, releasing 30 or using 30 with updateOccupy would take the occupation
        // to -10. Each attempt is therefore refused, and the account stays at 100/20/80.
        settle(PLAIN, "100");
        call("balanceOccupy", record("B", "SO-1", PLAIN, "20", null));
        assertError(batch(record("B", "SO-1", PLAIN, "30", "C")).get(0), "释放后的占用金额");
        AccountRecord use = record("B", "SO-1", PLAIN, "30", null);
        use.setUpdateOccupy(true);
        assertError(call("usebalance", use), "占用总金额不允许小于0");
        use.setUpdateType("D");
        assertError(batch(use).get(0), "占用总金额不允许小于0");
        assertAccount(PLAIN, "100", "20", "80");
    }

    @Test
    public void missingAccountIsCreatedOnlyForAllowedBillTypes() {
        // With no account, occupying through a batch, a single call or updateRebateAccountPool
        // fails, the last by throwing. Bill type C with update type A can create the account, but
        // bill TZ-0 is refused because its second record uses 500 against the 10 it would hold,
        // and no account is left behind. TZ-1 then creates the account at 10.
        assertError(batch(record("B", "SO-1", PLAIN, "10", "B")).get(0), "资金池账户数据不存在");
        assertError(call("balanceOccupy", record("B", "SO-1", PLAIN, "10", null)), "均不存在");
        assertThrows(KDBizException.class, () -> invoke("updateRebateAccountPool", record("B", "SO-1", PLAIN, "10", "B")));
        assertError(batch(record("C", "TZ-0", PLAIN, "10", "A"), record("C", "TZ-0", PLAIN, "500", "D")).get(0), "余额不足");
        assertEquals(0, BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id", null).length);
        assertEquals(200, batch(record("C", "TZ-1", PLAIN, "10", "A")).get(0).getCode());
        assertAccount(PLAIN, "10", "0", "10");
    }

    @Test
    public void newAccountTakesTheOccupationOnce() {
        // One bill that credits 100 and occupies 30 on a new account gives one success and ends at
        // 100/30/70, with the 30 counted once.
        assertEquals(200, batch(record("A", "JS-1", PLAIN, "100", "A"), record("A", "JS-1", PLAIN, "30", "B")).get(0).getCode());
        assertAccount(PLAIN, "100", "30", "70");
    }

    @Test
    public void itemAccountNeedsItemLines() {
        // An item-supported account type refuses settlement and occupation without item lines.
        // After settling 100 with 10 items, the refused occupation leaves the account at
        // 100/0/100.
        assertError(call("settlementPayment", record("A", "JS-1", ITEMS, "100", null)), "商品明细");
        assertEquals(200, call("settlementPayment", withItems(record("A", "JS-1", ITEMS, "100", null), "10")).getCode());
        assertError(call("balanceOccupy", record("B", "SO-1", ITEMS, "10", null)), "商品明细");
        assertError(batch(record("B", "SO-1", ITEMS, "10", "B")).get(0), "商品明细");
        assertAccount(ITEMS, "100", "0", "100");
    }

    @Test
    public void itemPoolFollowsOccupyAndUse() {
        // Settling 10 items, occupying 4 and using 3 with updateOccupy leave supqty 7, occupyqty 1
        // and availableqty 6, so a further occupation of 7 is refused. Three item records exist,
        // one per posted change, and the money side ends at 70/10/60 as in the plain case.
        call("settlementPayment", withItems(record("A", "JS-1", ITEMS, "100", null), "10"));
        assertEquals(200, batch(withItems(record("B", "SO-1", ITEMS, "40", "B"), "4")).get(0).getCode());
        AccountRecord use = withItems(record("B", "SO-1", ITEMS, "30", null), "3");
        use.setUpdateOccupy(true);
        assertEquals(200, call("usebalance", use).getCode());
        assertError(batch(withItems(record("B", "SO-2", ITEMS, "10", "B"), "7")).get(0), "可用数量不允许小于0");
        DynamicObject pool = BusinessDataServiceHelper.loadSingle("occba_supplement", "id", null);
        assertEquals(0, new BigDecimal("7").compareTo(pool.getBigDecimal("supqty")));
        assertEquals(0, new BigDecimal("1").compareTo(pool.getBigDecimal("occupyqty")));
        assertEquals(0, new BigDecimal("6").compareTo(pool.getBigDecimal("availableqty")));
        assertEquals(3, BusinessDataServiceHelper.load("occba_suprecord", "id", null).length);
        assertAccount(ITEMS, "70", "10", "60");
    }
}
