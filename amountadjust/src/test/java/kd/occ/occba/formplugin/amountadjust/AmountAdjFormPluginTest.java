/*
 * Drives the balance-adjustment form (occba_balanceadjust) through BillView and BillModel with
 * AmountAdjFormPlugin attached, against an in-memory store that seed() clears and refills before
 * each test. The seed data has two bill types, each mapped by a bill-type parameter to one account
 * type, and three channels that differ in whether they carry a customer and a currency. It also
 * has a sign party representing org 1 and two rebate accounts on channel 23 and account type 41:
 * one keyed by customer 11 with balance 100, one keyed by receive channel 25 with balance 60.
 * Tests set fields in a set order and check what the plugin fills, which balance it reads, the
 * notifications it raises and which controls are required or visible.
 */
package kd.occ.occba.formplugin.amountadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 余额调整单表单：经插件与模型演示签约主体、渠道、调整金额、单据类型、加载与隐藏字段
 */
public class AmountAdjFormPluginTest {

    /**
     * Builds one row of the entity from alternating key/value arguments, saves it and returns the
     * saved object; an odd-length argument list makes fieldValues[i + 1] throw
     * ArrayIndexOutOfBoundsException. For example save("bd_customer", "id", 11L) saves a customer
     * with id 11.
     */
    static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[] {row})[0];
    }

    @BeforeEach
    public void seed() {
        // Clearing first keeps rows from earlier tests out, since assertions look rows up by fixed
        // ids and expect exactly the balances seeded here.
        MemoryStore.clear();
        save("bos_org", "id", 1L);
        save("bd_customer", "id", 11L);
        save("bd_currency", "id", 31L);
        save("ocdbd_incentiveaccount", "id", 41L);
        save("ocdbd_incentiveaccount", "id", 42L);
        save("ocdbd_channel", "id", 23L, "customer", 11L, "currency", 31L);
        save("ocdbd_channel", "id", 24L, "currency", 31L);
        save("ocdbd_channel", "id", 25L);
        save("ocdbd_signparty", "id", 95L, "frepresentativeorg", 1L);
        // Bill type 91 is the default, so a new bill starts with it and its account type 41;
        // switching to 92 brings account type 42 through the second parameter row.
        save("bos_billtype", "id", 91L, "billformid", "occba_balanceadjust", "isdefault", true);
        save("bos_billtype", "id", 92L, "billformid", "occba_balanceadjust");
        save("bos_billtypeparameter", "formid", "occba_balanceadjust", "billtype", 91L, "accounttype", 41L);
        save("bos_billtypeparameter", "formid", "occba_balanceadjust", "billtype", 92L, "accounttype", 42L);
        // Both accounts share org 1, channel 23, type 41 and currency 31; only customer 11 versus
        // receive channel 25 tells them apart, which is how the tests see which key the plugin
        // used (100 or 60).
        save("ocdbd_rebateaccount", "org", 1L, "customer", 11L, "channel", 23L, "accounttype", 41L,
                "setcurrency", 31L, "balance", 100);
        save("ocdbd_rebateaccount", "org", 1L, "channel", 23L, "accounttype", 41L, "setcurrency", 31L,
                "receivechannel", 25L, "balance", 60);
    }

    /**
     * A null pk opens a new bill; a saved bill's key opens that bill, which lets tests exercise
     * loading.
     */
    static BillView open(Object pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("occba_balanceadjust");
        return BillView.show(parameter, pk, new AmountAdjFormPlugin());
    }

    /**
     * Reads the key of a reference field; row -1 is passed for header fields such as org and
     * country.
     */
    static long id(BillModel model, String key, int row) {
        return DynamicObjectUtils.getPkValue((DynamicObject) model.getValue(key, row));
    }

    static BigDecimal amount(BillModel model, String key, int row) {
        return (BigDecimal) model.getValue(key, row);
    }

    @Test
    public void balanceAdjustSession() {
        BillView view = open(null);
        BillModel model = view.getModel();
        assertTrue(model.getValue("adjusttime") != null);
        model.setValue("adjusttype", "A");
        // Channel 23 brings its customer 11 and currency 31, plus account type 41 from default
        // bill type 91; the balance stays zero until the sign party supplies the org.
        model.setValue("channel", 23L, 0);
        assertEquals(11L, id(model, "customer", 0));
        assertEquals(31L, id(model, "currency", 0));
        assertEquals(41L, id(model, "accounttype", 0));
        assertEquals(0, amount(model, "accountamount", 0).signum());
        // Sign party 95 sets org to its representative org 1, which completes the key of the brand
        // account, so the balance reads 100.
        model.setValue("signparty", 95L);
        assertEquals(1L, id(model, "org", -1));
        assertEquals(0, new BigDecimal("100").compareTo(amount(model, "accountamount", 0)));
        // Adjusted amount is balance plus adjustment: 100 + (-30) = 70.
        model.setValue("adjustamount", new BigDecimal("-30"), 0);
        assertEquals(0, new BigDecimal("70").compareTo(amount(model, "adjustedamount", 0)));
        // A second row is added before the bill type changes so the test can see that the change
        // reaches every row.
        model.createNewEntryRow("entryentity");
        // Bill type 92 sets account type 42 on both rows; no account has type 42, so the balance
        // becomes 0 and the adjusted amount 0 + (-30) = -30.
        model.setValue("billtype", 92L);
        assertEquals(42L, id(model, "accounttype", 0));
        assertEquals(42L, id(model, "accounttype", 1));
        assertEquals(0, new BigDecimal("-30").compareTo(amount(model, "adjustedamount", 0)));
        model.setValue("accounttype", 41L, 0);
        assertEquals(0, new BigDecimal("70").compareTo(amount(model, "adjustedamount", 0)));
        // Row 1 is set by hand to 41, and the test expects afterDoOperation to put it back to 42,
        // the account type of bill type 92.
        model.setValue("accounttype", 41L, 1);
        view.afterDoOperation();
        assertEquals(42L, id(model, "accounttype", 1));
    }

    @Test
    public void adjustTypeDecidesCustomerAndReceiveChannel() {
        // With adjust type B the customer stays empty and the balance 60 comes from the account
        // keyed by receive channel 25; the same steps with type A give customer 11 and the brand
        // balance 100.
        BillModel channelType = open(null).getModel();
        channelType.setValue("signparty", 95L);
        channelType.setValue("adjusttype", "B");
        channelType.setValue("receivechannel", 25L);
        channelType.setValue("channel", 23L, 0);
        assertNull(channelType.getValue("customer", 0));
        assertEquals(0, new BigDecimal("60").compareTo(amount(channelType, "accountamount", 0)));

        BillModel brand = open(null).getModel();
        brand.setValue("signparty", 95L);
        brand.setValue("adjusttype", "A");
        brand.setValue("receivechannel", 25L);
        brand.setValue("channel", 23L, 0);
        assertEquals(11L, id(brand, "customer", 0));
        assertEquals(0, new BigDecimal("100").compareTo(amount(brand, "accountamount", 0)));
    }

    @Test
    public void channelWithoutDirectCustomerIsReported() {
        BillView view = open(null);
        view.getModel().setValue("adjusttype", "A");
        // Channel 24 has a currency but no customer: the currency is still copied, the customer
        // stays empty and one notification is raised.
        view.getModel().setValue("channel", 24L, 0);
        assertNull(view.getModel().getValue("customer", 0));
        assertEquals(31L, id(view.getModel(), "currency", 0));
        assertEquals(List.of("该渠道没有直接客户,请重新选择渠道。"), view.getNotifications());
    }

    @Test
    public void missingBillTypeKeepsAccountTypes() {
        BillView view = open(null);
        view.getModel().setValue("channel", 23L, 0);
        // Clearing the bill type raises a notification and leaves the account type already on the
        // row unchanged.
        view.getModel().setValue("billtype", null);
        assertEquals(List.of("单据类型不能为空。"), view.getNotifications());
        assertEquals(41L, id(view.getModel(), "accounttype", 0));
    }

    /**
     * Saves a bill whose row stores a balance of 5, so loading it shows whether the plugin
     * replaces the stored balance with the live one.
     */
    private static Object savedBill(String status, String adjustType) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_balanceadjust");
        bill.set("billstatus", status);
        bill.set("adjusttype", adjustType);
        bill.set("org", 1L);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("channel", 23L);
        row.set("customer", 11L);
        row.set("currency", 31L);
        row.set("accounttype", 41L);
        row.set("accountamount", 5);
        return SaveServiceHelper.save(new DynamicObject[] {bill})[0].getPkValue();
    }

    @Test
    public void balancesRefreshOnLoadForStatusAOrBOnly() {
        // Status A and B bills reload the live balance 100; a status C bill keeps its stored 5.
        assertEquals(0, new BigDecimal("100").compareTo(amount(open(savedBill("A", "A")).getModel(), "accountamount", 0)));
        assertEquals(0, new BigDecimal("100").compareTo(amount(open(savedBill("B", "A")).getModel(), "accountamount", 0)));
        assertEquals(0, new BigDecimal("5").compareTo(amount(open(savedBill("C", "A")).getModel(), "accountamount", 0)));
    }

    @Test
    public void mustInputFollowsAdjustType() {
        BillView brand = open(savedBill("C", "A"));
        BillView channel = open(savedBill("C", "B"));
        for (String key : new String[] {"org", "customer", "receivechannel"}) {
            // Brand bills (type A) are expected to require org and customer but not receive
            // channel; channel bills (type B) expect the opposite for each key.
            boolean brandMust = !"receivechannel".equals(key);
            assertEquals(brandMust, brand.<FieldEdit>getControl(key).isMustInput(), key);
            assertEquals(!brandMust, channel.<FieldEdit>getControl(key).isMustInput(), key);
        }
    }

    @Test
    public void businessOrgFieldsHiddenUnlessBusinessOrgIsOn() {
        // These promotion-deploy rows are numbered 001, 00101 and 0010101, and only the last
        // carries country 96.
        save("bd_country", "id", 96L);
        save("ocdbd_promotiondeploy", "number", "001");
        save("ocdbd_promotiondeploy", "number", "00101");
        save("ocdbd_promotiondeploy", "number", "0010101", "countryarea", 96L);
        BillView hidden = open(null);
        // Without a system-parameter row the new bill is expected to fill area department 001,
        // office 00101 and country 96, and to hide all three fields.
        assertEquals("001", ((DynamicObject) hidden.getModel().getValue("areadept")).getString("number"));
        assertEquals("00101", ((DynamicObject) hidden.getModel().getValue("rptoffice")).getString("number"));
        assertEquals(96L, id(hidden.getModel(), "country", -1));
        assertFalse(hidden.isVisible("areadept") || hidden.isVisible("rptoffice") || hidden.isVisible("country"));

        // Once the business-org flag is on, the three fields are shown and the area department is
        // no longer filled.
        save("ocbase_sysparams", "isbusinessorg", true);
        BillView shown = open(null);
        assertNull(shown.getModel().getValue("areadept"));
        assertTrue(shown.isVisible("areadept") && shown.isVisible("rptoffice") && shown.isVisible("country"));
    }
}
