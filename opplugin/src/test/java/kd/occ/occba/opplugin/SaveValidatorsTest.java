/*
 * Exercises the save and submit validators of three bill kinds through OperationRunner on seeded
 * basic data. Each helper builds an unsaved bill with the fields its validator reads. A bill saved
 * directly with SaveServiceHelper acts as the existing record a new bill may clash with. Bills
 * passed only to run are not stored, so they never conflict with later cases.
 */
package kd.occ.occba.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.occba.opplugin.adjustamount.AdjustAmountSaveOp;
import kd.occ.occba.opplugin.itemsupadjust.ItemSupplementAdjustOp;
import kd.occ.occba.opplugin.moneyusesetting.MoneyUseSettingSaveOp;

/**
 * 余额调整单、资金使用设置、货补池调整单的保存校验
 */
public class SaveValidatorsTest {

    @BeforeEach
    public void seed() {
        OperationRunner.seed("bos_org:1", "bos_org:2", "bd_customer:11", "ocdbd_channel:21", "ocdbd_channel:22", "bd_currency:31",
                "ocdbd_incentiveaccount:41", "bos_billtype:61", "bos_billtype:62", "bos_billtype:63", "bos_entityobject:ocbsoc_saleorder");
    }

    /**
     * Builds a balance adjustment bill in org 1 with one entry for customer 11, incentive account
     * 41 and currency 31; status, bill type and channel vary because the clash check depends on
     * them.
     */
    private static DynamicObject adjustBill(String billno, String status, long billType, long channel) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_balanceadjust");
        bill.set("billno", billno);
        bill.set("billstatus", status);
        bill.set("org", 1L);
        bill.set("billtype", billType);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("customer", 11L);
        entry.set("accounttype", 41L);
        entry.set("currency", 31L);
        entry.set("channel", channel);
        return bill;
    }

    @Test
    public void balanceAdjustRejectsAccountHeldByAnotherUnauditedBill() {
        // BA-001 with status B is the unaudited holder of the account on bill type 61, channel 21.
        SaveServiceHelper.save(new DynamicObject[] {adjustBill("BA-001", "B", 61L, 21L)});
        // Submitting BA-002 with the same bill type and channel fails with an exception rather
        // than a message. The text names both the holding bill and the channel number written by
        // seed.
        KDBizException error = assertThrows(KDBizException.class,
                () -> OperationRunner.run(new AdjustAmountSaveOp(), "submit", adjustBill("BA-002", "A", 61L, 21L)));
        assertTrue(error.getMessage().contains("BA-001") && error.getMessage().contains("ocdbd_channel:21"));
        // Channel 22 differs from BA-001's, so this save passes with no messages.
        assertEquals(List.of(), OperationRunner.run(new AdjustAmountSaveOp(), "save", adjustBill("BA-003", "A", 61L, 22L)));
    }

    @Test
    public void balanceAdjustCheckSkipsItselfAuditedBillsAndOtherBillTypes() {
        // BA-001 is unaudited on type 61, channel 21; BA-002 has status C on type 62, channel 22.
        DynamicObject saved = SaveServiceHelper.save(new DynamicObject[] {adjustBill("BA-001", "B", 61L, 21L)})[0];
        SaveServiceHelper.save(new DynamicObject[] {adjustBill("BA-002", "C", 62L, 22L)});
        // Resubmitting BA-001 must not count as a clash with its own stored copy.
        assertEquals(List.of(), OperationRunner.run(new AdjustAmountSaveOp(), "submit", saved));
        // Channel 21 matches BA-001 but bill type 62 does not, so there is no clash.
        assertEquals(List.of(), OperationRunner.run(new AdjustAmountSaveOp(), "submit", adjustBill("BA-003", "A", 62L, 21L)));
        // Type and channel both match BA-002, yet its status C takes it out of the check.
        assertEquals(List.of(), OperationRunner.run(new AdjustAmountSaveOp(), "submit", adjustBill("BA-004", "A", 62L, 22L)));
    }

    /**
     * Builds a money use setting for sale orders and account 41; each given bill type becomes one
     * row of the multi-select billtypeid collection.
     */
    private static DynamicObject setting(String number, long... billTypes) {
        DynamicObject setting = BusinessDataServiceHelper.newDynamicObject("occba_moneyusesetting");
        setting.set("number", number);
        setting.set("billentityid", "ocbsoc_saleorder");
        setting.set("moneyaccountid", 41L);
        for (long billType : billTypes) {
            setting.getDynamicObjectCollection("billtypeid").addNew().set("fbasedataid", billType);
        }
        return setting;
    }

    @Test
    public void moneyUseSettingRejectsBillTypeAlreadySet() {
        DynamicObject saved = SaveServiceHelper.save(new DynamicObject[] {setting("MUS-01", 61L, 62L)})[0];
        // MUS-02 shares bill type 62 with the stored MUS-01, giving exactly one message that names
        // the stored setting's number.
        assertEquals(List.of("编码为“MUS-01”中的资金使用单据、资金账户、单据类型不允许重复配置。"),
                OperationRunner.run(new MoneyUseSettingSaveOp(), "save", setting("MUS-02", 62L, 63L)));
        // Only bill type 63 is used here; MUS-02 was never stored, so its 63 does not count.
        assertEquals(List.of(), OperationRunner.run(new MoneyUseSettingSaveOp(), "save", setting("MUS-03", 63L)));
        // The stored setting checked against itself yields no duplicate.
        assertEquals(List.of(), OperationRunner.run(new MoneyUseSettingSaveOp(), "save", saved));
    }

    /**
     * Builds a goods supplement adjust bill in org 1 whose account belongs to accountOrg. Its
     * entries reference one stored pool per poolOrg, all on channel 21.
     */
    private static DynamicObject itemAdjustBill(String adjustType, long accountOrg, long... poolOrgs) {
        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
        account.set("org", accountOrg);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_suppadjust");
        bill.set("org", 1L);
        bill.set("adjusttype", adjustType);
        bill.set("account", SaveServiceHelper.save(new DynamicObject[] {account})[0]);
        for (long poolOrg : poolOrgs) {
            DynamicObject pool = BusinessDataServiceHelper.newDynamicObject("occba_supplement");
            pool.set("org", poolOrg);
            pool.set("channel", 21L);
            bill.getDynamicObjectCollection("entryentity").addNew().set("itemsupplement", SaveServiceHelper.save(new DynamicObject[] {pool})[0]);
        }
        return bill;
    }

    @Test
    public void itemAdjustRejectsPoolOfAnotherOrg() {
        // With type A, pool orgs are compared with the bill's org 1. Pools in orgs 1 and 2 give
        // one message, prefixed with the second row.
        assertEquals(List.of("第2行：货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。"),
                OperationRunner.run(new ItemSupplementAdjustOp(), "submit", itemAdjustBill("A", 1L, 1L, 2L)));
        // Type A ignores the account's org 2 here, since the only pool is in org 1.
        assertEquals(List.of(), OperationRunner.run(new ItemSupplementAdjustOp(), "submit", itemAdjustBill("A", 2L, 1L)));
    }

    @Test
    public void itemAdjustChecksOrgByAdjustType() {
        // With type B, the account's org 2 differs from the bill's org 1, reported once with no
        // row prefix.
        assertEquals(List.of("货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。"),
                OperationRunner.run(new ItemSupplementAdjustOp(), "save", itemAdjustBill("B", 2L, 1L)));
        // Type B passes when the account is in org 1, even with the pool in org 2.
        assertEquals(List.of(), OperationRunner.run(new ItemSupplementAdjustOp(), "save", itemAdjustBill("B", 1L, 2L)));
        // Type C checks neither, so an account and a pool both in org 2 pass.
        assertEquals(List.of(), OperationRunner.run(new ItemSupplementAdjustOp(), "save", itemAdjustBill("C", 2L, 2L)));
    }

    @Test
    public void emptyEntryListIsReported() {
        // An adjustment bill with its only entry removed.
        DynamicObject adjust = adjustBill("BA-001", "A", 61L, 21L);
        adjust.getDynamicObjectCollection("entryentity").clear();
        // Both bills without entries get only their required-entry message.
        assertEquals(List.of("必须填写一行激励账户信息。"), OperationRunner.run(new AdjustAmountSaveOp(), "submit", adjust));
        assertEquals(List.of("请至少填写一条货补信息。"), OperationRunner.run(new ItemSupplementAdjustOp(), "submit", itemAdjustBill("A", 1L)));
    }
}
