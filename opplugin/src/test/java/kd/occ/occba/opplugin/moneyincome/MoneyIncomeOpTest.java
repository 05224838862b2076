/*
 * Checks money income posting end to end. seed marks money type 51 as updating money and leaves 52
 * unmarked, and bill builds and stores an income bill with one entry per amount. Each test audits
 * through OperationRunner and reads every rebate account back as sorted org:channel:balance text.
 */
package kd.occ.occba.opplugin.moneyincome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.opplugin.OperationRunner;

/**
 * 收款单审核按分录入账到资金池，反审核冲回
 */
public class MoneyIncomeOpTest {

    @BeforeEach
    public void seed() {
        OperationRunner.seed("bos_org:1", "bos_org:2", "bd_customer:11", "ocdbd_channel:21", "ocdbd_channel:22", "bd_currency:31",
                "ocdbd_incentiveaccount:41", "bos_entityobject:occba_moneyincome", "occba_moneytype:51", "occba_moneytype:52");
        // Only type 51 gets isupdatemoney, so bills of type 52 are expected to post nothing.
        DynamicObject posting = BusinessDataServiceHelper.loadSingle(51L, "occba_moneytype");
        posting.set("isupdatemoney", true);
        SaveServiceHelper.save(new DynamicObject[] {posting});
    }

    /**
     * Entry i settles in org i+1 on channel 22, so amounts "300","200" give entries in orgs 1 and
     * 2. The header pays from customer 11 on channel 21 into account 41.
     */
    private static DynamicObject bill(long moneyType, String poolType, String... amounts) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_moneyincome");
        bill.set("billno", "MI-" + moneyType + poolType);
        bill.set("moneytypeid", moneyType);
        bill.set("pooltype", poolType);
        bill.set("moneyaccountid", 41L);
        bill.set("paycustomerid", 11L);
        bill.set("paychannelid", 21L);
        bill.set("currencyid", 31L);
        for (int i = 0; i < amounts.length; i++) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("recamount", new BigDecimal(amounts[i]));
            entry.set("settleorgid", i + 1L);
            entry.set("settlechannel", 22L);
        }
        return SaveServiceHelper.save(new DynamicObject[] {bill})[0];
    }

    /** 各账户按组织排序的余额 */
    private static String balances() {
        // Sorting compares strings, not numbers, which works while org ids stay single digits; an
        // account without a receive channel reads as 0.
        return Arrays.toString(Arrays.stream(BusinessDataServiceHelper.load("ocdbd_rebateaccount", "org,balance", null))
                .map(a -> a.getLong("org_id") + ":" + a.getLong("receivechannel_id") + ":" + a.getBigDecimal("balance").toPlainString())
                .sorted().toArray());
    }

    @Test
    public void auditPostsEachEntryAndUnauditReversesIt() {
        DynamicObject bill = bill(51L, "A", "300", "200");
        OperationRunner.run(new MoneyIncomeAuditOp(), "audit", bill);
        // Pool type A posts per settle org with no receive channel: 300 to org 1, 200 to org 2,
        // and one flow record per entry.
        assertEquals("[1:0:300, 2:0:200]", balances());
        assertEquals(2, BusinessDataServiceHelper.load("occba_flowrecord", "id", null).length);
        // Unaudit reverses with new flow records: balances fall back to zero, the accounts stay,
        // and the record count grows from two to four.
        OperationRunner.run(new MoneyIncomeUnAuditOp(), "unaudit", bill);
        assertEquals("[1:0:0, 2:0:0]", balances());
        assertEquals(4, BusinessDataServiceHelper.load("occba_flowrecord", "id", null).length);
    }

    @Test
    public void moneyTypeAndPoolTypeDecideThePosting() {
        // Type 52 is not flagged, so no account is created at all.
        OperationRunner.run(new MoneyIncomeAuditOp(), "audit", bill(52L, "A", "300"));
        assertEquals("[]", balances());
        // Pool type B keys the account by the entry's settle channel 22 instead of an org, so 80
        // lands on org 0, channel 22.
        OperationRunner.run(new MoneyIncomeAuditOp(), "audit", bill(51L, "B", "80"));
        assertEquals("[0:22:80]", balances());
    }
}
