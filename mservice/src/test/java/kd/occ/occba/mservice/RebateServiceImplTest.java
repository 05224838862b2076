/*
 * Drives the rebate service by its dispatched name against an in-memory store. The customer and
 * currency stay the same throughout, but there are two orgs, two channels and two account types,
 * whose signs are "1" and "2". Tests seed accounts directly with a chosen balance and occupation
 * and call a method with positional arguments. They then read back the single account as
 * balance/occupy/available and the flows as transaction:before>after. They cover merging of
 * records, channel totals by sign, account creation on amount updates, and refusal of amounts
 * beyond the balance, the available amount or the occupied amount.
 */
package kd.occ.occba.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.RebateAccount;
import kd.occ.ocbase.common.entity.ServiceResult;

/**
 * 返利服务：经服务分发调用激励余额使用、账户查询与批量更新
 */
@SuppressWarnings("unchecked")
public class RebateServiceImplTest {

    @BeforeEach
    public void seed() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(1L);
        save("bos_user", 1L, null);
        save("bos_org", 1L, null);
        save("bos_org", 2L, null);
        save("bd_customer", 11L, null);
        save("ocdbd_channel", 21L, null);
        save("ocdbd_channel", 22L, null);
        save("bd_currency", 31L, null);
        // Account type 41 carries sign "1" and type 42 carries sign "2", which is what
        // getCollectAccountAmount filters on.
        save("ocdbd_incentiveaccount", 41L, "1");
        save("ocdbd_incentiveaccount", 42L, "2");
    }

    private static void save(String entity, long id, String sign) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        if (sign != null) {
            row.set("accounttype", sign);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /**
     * Writes an account directly, without a flow record, and derives available as balance minus
     * occupation; for example, 500 and 200 give 300.
     */
    private static void account(long org, long channel, long type, String balance, String occupy) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
        row.set("org", org);
        row.set("customer", 11L);
        row.set("channel", channel);
        row.set("accounttype", type);
        row.set("setcurrency", 31L);
        row.set("balance", new BigDecimal(balance));
        row.set("occupyamount", new BigDecimal(occupy));
        row.set("availablebalance", new BigDecimal(balance).subtract(new BigDecimal(occupy)));
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /**
     * Every record targets org 1, customer 11, channel 21, currency 31 and type 41, which is the
     * key of the account most tests seed.
     */
    private static AccountRecord record(String amount, String billType, String billEntity) {
        AccountRecord record = new AccountRecord();
        record.setOrgId(1L);
        record.setCustomerId(11L);
        record.setChannelId(21L);
        record.setCurrencyId(31L);
        record.setAccountType(41L);
        record.setAmount(new BigDecimal(amount));
        record.setBillType(billType);
        record.setBillEntity(billEntity);
        return record;
    }

    /**
     * The varargs become the dispatched method's argument array, so a List is passed as one
     * argument and the five ids as five.
     */
    private static Object call(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_rebateService", method, args);
    }

    private static DynamicObject[] accounts() {
        return BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id,balance,occupyamount,availablebalance", null);
    }

    /** Each flow record as "transaction:before>after". */
    private static String flows() {
        StringBuilder text = new StringBuilder();
        for (DynamicObject flow : BusinessDataServiceHelper.load("occba_flowrecord", "id", null)) {
            // intValue drops any fraction, so the expected strings use whole amounts.
            text.append(flow.getString("transaction")).append(':').append(flow.getBigDecimal("beforeamount").intValue())
                    .append('>').append(flow.getBigDecimal("afteramount").intValue()).append(' ');
        }
        return text.toString().trim();
    }

    /** The only account as "balance/occupy/available". */
    private static String amounts() {
        DynamicObject[] accounts = accounts();
        assertEquals(1, accounts.length);
        return accounts[0].getBigDecimal("balance").intValue() + "/" + accounts[0].getBigDecimal("occupyamount").intValue()
                + "/" + accounts[0].getBigDecimal("availablebalance").intValue();
    }

    /**
     * Against 500/200, the two records of one group are used as 150 in one result. This lowers the
     * balance to 350 and, with updateOccupy on the first record, lowers the occupation by the same
     * 150 to 50, so available stays 300. The single-record call with bill type B then takes 30
     * from the balance only, ending at 320/50/270.
     */
    @Test
    public void useMergesRecordsOfOneGroupIntoOneUse() {
        account(1L, 21L, 41L, "500", "200");
        AccountRecord first = record("100", null, "occba_balanceadjust");
        first.setUpdateOccupy(true);
        List<ServiceResult> results = (List<ServiceResult>) call("useIncentiveBalance",
                List.of(first, record("50", null, "occba_balanceadjust")));
        assertEquals(1, results.size());
        assertEquals(0, new BigDecimal("300").compareTo(((RebateAccount) results.get(0).getData()).getAvailableAmount()));
        call("useIncentiveBalanceByAccountRecord", record("30", "B", null));
        assertEquals("320/50/270", amounts());
        assertEquals("D:500>350 C:350>320", flows());
    }

    /**
     * An occupation of 120 on 500 gives an available amount of 380, both in the RebateAccount
     * result and in the JSON data object.
     */
    @Test
    public void accountInfoAsResultAndAsJsonAmounts() {
        account(1L, 21L, 41L, "500", "120");
        ServiceResult result = (ServiceResult) call("getRebateAccountInfo", 1L, 11L, 21L, 41L, 31L);
        assertTrue(result.isSuccess());
        assertEquals(0, new BigDecimal("380").compareTo(((RebateAccount) result.getData()).getAvailableAmount()));
        JSONObject json = (JSONObject) call("getRebateAccountAmountInfo", 1L, 11L, 21L, 41L, 31L);
        assertEquals(0, new BigDecimal("500").compareTo(json.getJSONObject("data").getBigDecimal("balance")));
        assertEquals(0, new BigDecimal("380").compareTo(json.getJSONObject("data").getBigDecimal("availableAmount")));
    }

    /**
     * Channel 21 with sign "1" matches the type-41 accounts of both orgs, and 380 plus 200 gives
     * 580. The type-42 account and the channel-22 account are left out.
     */
    @Test
    public void channelTotalSumsAvailableAmountsOfAccountsWithTheSign() {
        account(1L, 21L, 41L, "500", "120");
        account(2L, 21L, 41L, "200", "0");
        account(1L, 21L, 42L, "900", "0");
        account(1L, 22L, 41L, "700", "0");
        ServiceResult result = (ServiceResult) call("getCollectAccountAmount", "21", "1");
        assertEquals(0, new BigDecimal("580").compareTo((BigDecimal) ((Map<String, Object>) result.getData()).get("totalAmount")));
    }

    /**
     * The two money-income records merge into one result that creates the account at 150 with a
     * single flow from 0. The later -30 with bill type C shows as D:150>120.
     */
    @Test
    public void amountUpdateCreatesMissingAccountThenAdjustsIt() {
        List<ServiceResult> results = (List<ServiceResult>) call("batchUpdateAccountAmountAndRecord",
                List.of(record("100", null, "occba_moneyincome"), record("50", null, "occba_moneyincome")));
        assertEquals(1, results.size());
        call("batchUpdateAccountAmountAndRecord", List.of(record("-30", "C", null)));
        assertEquals("120/0/120", amounts());
        assertEquals("A:0>150 D:150>120", flows());
    }

    /**
     * A second currency splits the records into two groups, giving two results and two accounts.
     */
    @Test
    public void recordsOfAnotherCurrencyAreNotMerged() {
        save("bd_currency", 32L, null);
        AccountRecord other = record("50", null, "occba_moneyincome");
        other.setCurrencyId(32L);
        List<ServiceResult> results = (List<ServiceResult>) call("batchUpdateAccountAmountAndRecord",
                List.of(record("100", null, "occba_moneyincome"), other));
        assertEquals(2, results.size());
        assertEquals(2, accounts().length);
    }

    /**
     * Occupying 200 on 500/100 raises the occupation to 300 and leaves the balance unchanged, so
     * the flow shows B:500>500.
     */
    @Test
    public void occupyUpdateOccupiesAndRecords() {
        account(1L, 21L, 41L, "500", "100");
        call("batchUpdateOccupyAmountAndRecord", List.of(record("200", "B", null)));
        assertEquals("500/300/200", amounts());
        assertEquals("B:500>500", flows());
    }

    /**
     * The two records are not merged. Each lowers the balance in turn, from 500 to 350 to 300,
     * with the occupation kept at 100 and one flow per record.
     */
    @Test
    public void applyUpdateLowersBalanceRecordByRecord() {
        account(1L, 21L, 41L, "500", "100");
        List<ServiceResult> results = (List<ServiceResult>) call("batchUpdateAccountApplyAndRecord",
                List.of(record("150", "D", null), record("50", "B", null)));
        assertEquals(2, results.size());
        assertEquals("300/100/200", amounts());
        assertEquals("F:500>350 E:350>300", flows());
    }

    /**
     * On 500/100/400, using 600 exceeds the balance, and releasing 200 exceeds the 100 occupied. A
     * single use of 450 exceeds the 400 available, though not the balance. Each call throws and
     * nothing is posted.
     */
    @Test
    public void useRejectsAmountBeyondBalanceOrOccupied() {
        account(1L, 21L, 41L, "500", "100");
        AccountRecord release = record("200", "B", null);
        release.setUpdateOccupy(true);
        assertThrows(KDBizException.class, () -> call("useIncentiveBalance", List.of(record("600", "B", null))));
        assertThrows(KDBizException.class, () -> call("useIncentiveBalance", List.of(release)));
        assertThrows(KDBizException.class, () -> call("useIncentiveBalanceByAccountRecord", record("450", "B", null)));
        assertEquals("500/100/400", amounts());
        assertEquals("", flows());
    }

    /**
     * 401 is one above the 400 available, and both occupy and apply refuse it.
     */
    @Test
    public void occupyAndApplyRejectAmountBeyondBalance() {
        account(1L, 21L, 41L, "500", "100");
        assertThrows(KDBizException.class, () -> call("batchUpdateOccupyAmountAndRecord", List.of(record("401", "B", null))));
        assertThrows(KDBizException.class, () -> call("batchUpdateAccountApplyAndRecord", List.of(record("401", "B", null))));
        assertEquals("500/100/400", amounts());
        assertEquals("", flows());
    }

    /**
     * Without an account, the queries and the occupation throw rather than create one.
     */
    @Test
    public void queriesAndOccupyNeedAnAccount() {
        assertThrows(KDBizException.class, () -> call("getRebateAccountInfo", 1L, 11L, 21L, 41L, 31L));
        assertThrows(KDBizException.class, () -> call("getRebateAccountAmountInfo", 1L, 11L, 21L, 41L, 31L));
        assertThrows(KDBizException.class, () -> call("batchUpdateOccupyAmountAndRecord", List.of(record("10", "B", null))));
        assertEquals(0, accounts().length);
    }

    /**
     * All four list methods return an empty list for an empty input.
     */
    @Test
    public void emptyListsGiveNoResults() {
        for (String method : List.of("useIncentiveBalance", "batchUpdateAccountAmountAndRecord",
                "batchUpdateAccountApplyAndRecord", "batchUpdateOccupyAmountAndRecord")) {
            assertTrue(((List<ServiceResult>) call(method, List.of())).isEmpty());
        }
    }
}
