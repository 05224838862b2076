/*
 * Runs several operation plugins through operate, which follows the platform order. Fields are
 * prepared and validators added, then the bills are validated with the operation key. The
 * transaction runs only when no validator reported an error. adjustBill, setting and itemAdjust
 * build bills in memory, but moneyIncome saves its bill first, so audit and unaudit act on a
 * stored row. Between steps it prints rebate accounts, flow counts and item supplement pool tables
 * to show what changed. It ends by calling ItemSupplementPoolHelper to insert, query and check
 * adjust-bill duplicates, printing any refused check instead of failing.
 */
package kd.occ.occba.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.occba.business.itemsupplement.ItemSupplementPoolHelper;
import kd.occ.occba.common.enums.ItemSupUpdateTypeEnum;
import kd.occ.occba.opplugin.adjustamount.AdjustAmountSaveOp;
import kd.occ.occba.opplugin.itemsupadjust.ItemSupplementAdjustOp;
import kd.occ.occba.opplugin.moneyincome.MoneyIncomeAuditOp;
import kd.occ.occba.opplugin.moneyincome.MoneyIncomeUnAuditOp;
import kd.occ.occba.opplugin.moneyusesetting.MoneyUseSettingSaveOp;
import kd.occ.occba.opplugin.supplement.SupplementCombineOp;

/**
 * 操作插件示例：按平台顺序执行各单据的操作，打印校验错误或数据变化；再调用货补池帮助类的查询、新增与调整单重复校验
 */
public class OperationsExample {

    public static void run() {
        System.out.println("-- 余额调整单保存/提交（BA-0001 未审核，已调整 广州客户/返利账户/人民币/广州渠道）");
        // The header names an existing unaudited bill BA-0001. These two submits differ only in
        // the entry channel, 22 and 21, so the output shows which one the validator reports.
        operate(new AdjustAmountSaveOp(), "submit", adjustBill("BA-0002", 22L));
        operate(new AdjustAmountSaveOp(), "submit", adjustBill("BA-0003", 21L));
        DynamicObject empty = adjustBill("BA-0004", 21L);
        // Clearing the only entry row leaves a bill with an empty entry. It goes through the save
        // key rather than submit.
        empty.getDynamicObjectCollection("entryentity").clear();
        operate(new AdjustAmountSaveOp(), "save", empty);

        System.out.println("-- 资金使用设置保存（MUS-01：订货单 + 返利账户 + 标准订货）");
        // MUS-02 lists bill types 502 and 503, while MUS-03 lists only 503. Both share bill entity
        // ocbsoc_saleorder and account 41.
        operate(new MoneyUseSettingSaveOp(), "save", setting("MUS-02", 502L, 503L));
        operate(new MoneyUseSettingSaveOp(), "save", setting("MUS-03", 503L));

        System.out.println("-- 货补池调整单提交（按分录校验货补池的结算组织）");
        // The same pool entry 541 is submitted under org 1 and then org 2, so the two results
        // contrast the settlement org check.
        operate(new ItemSupplementAdjustOp(), "submit", itemAdjust(1L));
        operate(new ItemSupplementAdjustOp(), "submit", itemAdjust(2L));

        System.out.println("-- 收款单审核/反审核（广州客户，品牌资金池）");
        // The two entries of 300 and 200 settle to orgs 1 and 2. Balances are printed after each
        // audit and after the unaudit.
        DynamicObject income = moneyIncome("MI-0001", 511L, "300", "200");
        operate(new MoneyIncomeAuditOp(), "audit", income);
        printAccounts();
        operate(new MoneyIncomeAuditOp(), "audit", moneyIncome("MI-0002", 512L, "50"));
        printAccounts();
        // Unaudits the first income bill, using the saved object moneyIncome returned, after the
        // second bill has also been audited.
        operate(new MoneyIncomeUnAuditOp(), "unaudit", income);
        printAccounts();

        System.out.println("-- 货补池合并 SP-01 + SP-02");
        // Both pools are loaded by number and passed as one operation, so they are validated and
        // combined together.
        operate(new SupplementCombineOp(), "combine", BusinessDataServiceHelper.load("occba_supplement", "id",
                new QFilter("number", "in", new String[] {"SP-01", "SP-02"}).toArray()));
        print("occba_supplement", "number,supqty,occupyqty,availableqty", new QFilter("channel", "=", 22L));
        print("occba_suprecord", "supplement,sourcebillno,mark", new QFilter("channel", "=", 22L));
        // A null filter lists every row of the backup tables.
        print("occba_supplement_bak", "linkedsupplement,supqty", null);
        print("occba_suprecord_bak", "linkedsupplement,sourcebillno", null);

        System.out.println("-- 货补池帮助类：新增、查询、调整单重复校验");
        // Inserts a quantity of 12 for channel 21 with update type balanceadjust.
        ItemSupplementPoolHelper.insertItemSupplementList(List.of(itemParam(21L, "12")), ItemSupUpdateTypeEnum.balanceadjust);
        // Queries channels 21 and 22 with update quantity 0; the other keys are those itemParam
        // fixes.
        ItemSupplementPoolHelper.getItemSupplementInfoList(List.of(itemParam(21L, "0"), itemParam(22L, "0"))).forEach(sup ->
                System.out.println("查询货补池 " + sup.getSupplementNo() + " 渠道 " + sup.getChannelId() + " 可用数量 " + sup.getAvailableQty()));
        // Pk 0 and pk 561 are each checked against the same org, channel, item, material,
        // auxiliary property and unit values that itemParam uses. A refusal prints its message.
        for (long pk : new long[] {0L, 561L}) {
            try {
                ItemSupplementPoolHelper.checkAdjustAccountExist(pk, 1L, 21L, 51L, 61L, 81L, 71L);
                System.out.println("调整单 " + pk + " 重复校验通过");
            } catch (KDBizException e) {
                System.out.println("调整单 " + pk + " 重复校验：" + e.getMessage());
            }
        }
    }

    /** 平台的操作顺序：准备字段、添加校验器、按操作标识校验，无错误时才进入事务 */
    private static void operate(AbstractOperationServicePlugIn op, String key, DynamicObject... bills) {
        // Field keys collected here are printed only when the list is not empty.
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        op.onPreparePropertys(prepare);
        AddValidatorsEventArgs add = new AddValidatorsEventArgs();
        op.onAddValidators(add);
        List<String> errors = new ArrayList<>();
        try {
            // Each validator gets fresh ExtendedDataEntity wrappers of the same bills together
            // with the operation key. Errors from all validators are collected before deciding
            // whether to continue.
            for (AbstractValidator validator : add.getValidators()) {
                validator.initialize(key, Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
                validator.validate();
                errors.addAll(validator.getErrorMessages());
            }
            // Any validator error skips beginOperationTransaction, so that call makes no data
            // change.
            if (errors.isEmpty()) {
                op.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
            }
        } catch (KDBizException e) {
            errors.add(e.getMessage());
        }
        // Prints the plugin name, key and bill names, then the fields, then 成功 or 失败 with the
        // collected errors.
        System.out.println(op.getClass().getSimpleName() + " " + key + " " + Arrays.stream(bills).map(OperationsExample::name).toList()
                + (prepare.getFieldKeys().isEmpty() ? "" : " 字段" + prepare.getFieldKeys()) + (errors.isEmpty() ? " 成功" : " 失败：" + errors));
    }

    /**
     * Bills with a billno property use it; objects without one, such as the money use settings,
     * fall back to number.
     */
    private static String name(DynamicObject bill) {
        return bill.containsProperty("billno") ? bill.getString("billno") : bill.getString("number");
    }

    /**
     * Only the channel changes between calls, so two bills made here differ in that single entry
     * field.
     */
    private static DynamicObject adjustBill(String billno, long channel) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_balanceadjust");
        bill.set("billno", billno);
        bill.set("billstatus", "A");
        bill.set("org", 2L);
        bill.set("billtype", 501L);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("customer", 12L);
        entry.set("accounttype", 41L);
        entry.set("currency", 31L);
        entry.set("channel", channel);
        return bill;
    }

    /**
     * Each bill type adds one row to the billtypeid collection, with the id stored in fbasedataid;
     * no types gives an empty collection.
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

    /**
     * The bill number carries the org: org 2 gives SA-ORG2.
     */
    private static DynamicObject itemAdjust(long org) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_suppadjust");
        bill.set("billno", "SA-ORG" + org);
        bill.set("billstatus", "A");
        bill.set("org", org);
        bill.set("adjusttype", "A");
        bill.getDynamicObjectCollection("entryentity").addNew().set("itemsupplement", 541L);
        return bill;
    }

    /**
     * Entry i gets settleorgid i + 1, so amounts 300 and 200 go to orgs 1 and 2. The bill is saved
     * and the first saved object is returned.
     */
    private static DynamicObject moneyIncome(String billno, long moneyType, String... amounts) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occba_moneyincome");
        bill.set("billno", billno);
        bill.set("moneytypeid", moneyType);
        bill.set("pooltype", "A");
        bill.set("moneyaccountid", 41L);
        bill.set("paycustomerid", 12L);
        bill.set("paychannelid", 22L);
        bill.set("currencyid", 31L);
        for (int i = 0; i < amounts.length; i++) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("recamount", new BigDecimal(amounts[i]));
            entry.set("settleorgid", i + 1L);
        }
        return SaveServiceHelper.save(new DynamicObject[] {bill})[0];
    }

    /**
     * Fixes settlement org 1, item 51, material 61, auxiliary property 81 and unit 71. The source
     * bill number follows the channel: channel 21 gives SRC-21.
     */
    private static ItemSuppParam itemParam(long channel, String qty) {
        ItemSuppParam param = new ItemSuppParam();
        param.setSettOrgId(1L);
        param.setChannelId(channel);
        param.setItemId(51L);
        param.setMaterialId(61L);
        param.setAuxptyId(81L);
        param.setUnitId(71L);
        param.setSourceBillNo("SRC-" + channel);
        param.setUpdateQty(new BigDecimal(qty));
        return param;
    }

    /**
     * Lists each account of customer 12 with its org and balance. org_id reads the raw id of the
     * org reference. It then counts the flows of both income bills.
     */
    private static void printAccounts() {
        for (DynamicObject account : BusinessDataServiceHelper.load("ocdbd_rebateaccount", "org,balance",
                new QFilter("customer", "=", 12L).toArray())) {
            System.out.println("  资金账户 组织" + account.getLong("org_id") + " 广州客户 余额 " + account.getBigDecimal("balance"));
        }
        System.out.println("  流水条数 " + BusinessDataServiceHelper.load("occba_flowrecord", "id",
                new QFilter("sourcebillno", "in", new String[] {"MI-0001", "MI-0002"}).toArray()).length);
    }

    /**
     * A reference value prints its number and any other value prints as is. A null filter loads
     * every row.
     */
    private static void print(String entity, String fields, QFilter filter) {
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, fields, filter == null ? null : filter.toArray())) {
            StringBuilder text = new StringBuilder("  " + entity);
            for (String field : fields.split(",")) {
                Object value = row.get(field);
                text.append(' ').append(field).append('=').append(value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value);
            }
            System.out.println(text);
        }
    }
}
