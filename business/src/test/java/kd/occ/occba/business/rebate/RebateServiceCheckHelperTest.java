/*
 * Checks that the fund-pool entry points reject bad AccountRecords before writing anything.
 * record() builds a record that passes every rule: no pool type (so brand), org 1, customer 11,
 * channel 21, currency 31, account type 41, amount 100, bill entity occba_balanceadjust and bill
 * number BA-001. seed() saves the rows those ids refer to. settleError() changes one field,
 * expects settlementPayment to throw and returns the message, so each case can check which rule
 * fired.
 */
package kd.occ.occba.business.rebate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;

/**
 * 资金池入参校验：经结算付款与激励余额使用拒绝不合法的记录
 */
public class RebateServiceCheckHelperTest {

    @BeforeEach
    public void seed() {
        MemoryStore.clear();
        save("bos_org", 1L);
        save("bd_customer", 11L);
        save("ocdbd_channel", 21L);
        save("bd_currency", 31L);
        save("ocdbd_incentiveaccount", 41L);
        // The bill entity row uses a string id, matching the bill entity the record gives in place
        // of a bill type.
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        entity.set("id", "occba_balanceadjust");
        SaveServiceHelper.save(new DynamicObject[] {entity});
    }

    private static void save(String entity, long id) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        row.set("name", entity + id);
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    private static AccountRecord record() {
        AccountRecord record = new AccountRecord();
        record.setOrgId(1L);
        record.setCustomerId(11L);
        record.setChannelId(21L);
        record.setCurrencyId(31L);
        record.setAccountType(41L);
        record.setAmount(new BigDecimal("100"));
        record.setBillEntity("occba_balanceadjust");
        record.setSourceBillNo("BA-001");
        return record;
    }

    private static String settleError(Consumer<AccountRecord> change) {
        AccountRecord record = record();
        change.accept(record);
        return assertThrows(KDBizException.class,
                () -> RebateAccountHelper.settlementPayment(List.of(record))).getMessage();
    }

    @Test
    public void settlementCreatesAccountOnlyForGoodRecord() {
        // One good record creates exactly one account with balance 100 and one flow record.
        RebateAccountHelper.settlementPayment(List.of(record()));
        DynamicObject[] accounts = BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id,balance", null);
        assertEquals(1, accounts.length);
        assertEquals(0, new BigDecimal("100").compareTo(accounts[0].getBigDecimal("balance")));
        assertEquals(1, BusinessDataServiceHelper.load("occba_flowrecord", "id", null).length);
    }

    @Test
    public void settlementRejectsMissingValues() {
        assertTrue(settleError(r -> r.setAmount(null)).contains("金额"));
        // With both bill entity and bill type empty, the rule on bill type and bill entity fires.
        assertTrue(settleError(r -> r.setBillEntity(null)).contains("单据类型"));
        assertTrue(settleError(r -> r.setAccountType(0L)).contains("资金账户类型"));
        assertTrue(settleError(r -> r.setCurrencyId(0L)).contains("币别"));
        // None of the rejected records left an account behind.
        assertEquals(0, BusinessDataServiceHelper.load("ocdbd_rebateaccount", "id", null).length);
    }

    @Test
    public void settlementChecksAccountKeysByPoolType() {
        assertTrue(settleError(r -> r.setOrgId(0L)).contains("组织"));
        assertTrue(settleError(r -> r.setCustomerId(0L)).contains("客户"));
        // Pool type "B" with no receive channel fails the channel-pool rule; an unknown "X" is
        // echoed in its message.
        assertTrue(settleError(r -> r.setPoolType("B")).contains("收款渠道"));
        assertTrue(settleError(r -> r.setPoolType("X")).contains("X"));
        assertThrows(KDBizException.class, () -> RebateAccountHelper.settlementPayment(Collections.emptyList()));
    }

    @Test
    public void useIncentiveBalanceRejectsBadRecordBeforeAnyUse() {
        AccountRecord good = record();
        AccountRecord bad = record();
        // Only the second record is bad; the whole call is rejected, the message names the
        // currency and carries bill number BA-001, and no flow record is written even for the good
        // first record.
        bad.setCurrencyId(0L);
        KDBizException error = assertThrows(KDBizException.class,
                () -> IncentiveServiceHelper.useIncentiveBalance(List.of(good, bad)));
        assertTrue(error.getMessage().contains("币别"));
        assertTrue(error.getMessage().contains("BA-001"));
        assertEquals(0, BusinessDataServiceHelper.load("occba_flowrecord", "id", null).length);
        assertThrows(KDBizException.class, () -> IncentiveServiceHelper.useIncentiveBalanceByAccountRecord(bad));
    }
}
