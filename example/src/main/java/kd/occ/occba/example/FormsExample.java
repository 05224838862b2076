/*
 * Opens two bill forms as the platform would and prints the whole model after each step, then
 * shows how a list parameter wrapper fills in a channel list parameter. run first calls settle
 * twice so that rebate balances exist through the pool service. It then opens the balance
 * adjustment bill with AmountAdjFormPlugin and sets head and entry values in order. Entry values
 * are set by row index, so those rows must already exist. Next it opens the B2B adjust bill with
 * CusAmountAdjFormPlugin, asks for the channel F7 and loads the channels its filters allow. print
 * splits plain head fields from entry collections, and clears view notifications once shown so
 * each step shows only its own.
 */
package kd.occ.occba.example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.occba.common.helper.LspWapper;
import kd.occ.occba.formplugin.amountadjust.AmountAdjFormPlugin;
import kd.occ.occba.formplugin.amountadjust.CusAmountAdjFormPlugin;

/**
 * 表单示例：按平台的方式打开余额调整单和B2B渠道调额单，演示一段操作并在每步后打印模型；再演示LspWapper包装F7列表参数
 */
public class FormsExample {

    /** 渠道F7列表上注册的插件 */
    public static class ChannelListPlugin extends AbstractListPlugin {
    }

    public static void run() {
        // Seeds one balance for customer 11 on channel 23 and one for customer 12 on channel 25.
        // These are the channels chosen later on entry rows 0 and 1.
        settle(11L, 23L, "100");
        settle(12L, 25L, "50");

        // The show type is set on the cached form config, not on the parameter, and before the
        // view is shown. This view is later passed to setStyleWithParentView.
        FormMetadataCache.getFormConfig("occba_balanceadjust").setShowType(ShowType.MainNewTabPage);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("occba_balanceadjust");
        parameter.setAppId("occba");
        parameter.getOpenStyle().setTargetKey("tabap");
        // The null argument stands where a parent view would go. The plugin instance passed here
        // handles the new view's events.
        BillView view = BillView.show(parameter, null, new AmountAdjFormPlugin());
        print("余额调整单：新建", view);
        view.getModel().setValue("adjusttype", "A");
        view.getModel().setValue("signparty", 95L);
        print("选择签约主体SP01（调整类型A品牌商）", view);
        // The print label notes that a new bill already carries one row, so after this call the
        // entry holds rows 0 and 1. The index-based setValue calls below need both rows.
        view.getModel().createNewEntryRow("entryentity");
        print("新增一行（新单已带一行）", view);
        view.getModel().setValue("channel", 23L, 0);
        view.getModel().setValue("channel", 25L, 1);
        print("第1行选渠道CH03，第2行选渠道CH05", view);
        // Row 0 gets a negative amount and row 1 a positive one, so both signs show in the printed
        // model.
        view.getModel().setValue("adjustamount", new BigDecimal("-30"), 0);
        view.getModel().setValue("adjustamount", new BigDecimal("20"), 1);
        print("录入调整金额 -30 与 20", view);
        view.getModel().setValue("billtype", 92L);
        print("单据类型改为BA02", view);

        // Only the form id is set through formParameter, unlike the first bill. App id, target key
        // and show type stay at whatever the parameter defaults to.
        BillView b2b = BillView.show(formParameter("occba_cusbalancadjust_b2b"), null, new CusAmountAdjFormPlugin());
        print("B2B渠道调额：新建（登录渠道CH05）", b2b);
        b2b.getModel().createNewEntryRow("entryentity");
        print("新增一行", b2b);
        // showF7 returns the list parameter prepared for the channel field. Its QFilters are
        // reused as they are to load the selectable channels, so the printed list follows exactly
        // that filter.
        ListShowParameter f7 = b2b.showF7("channel");
        System.out.println("-- 打开渠道F7，过滤条件：" + f7.getListFilterParameter().getQFilters());
        System.out.println("   可选渠道：" + names(BusinessDataServiceHelper.load(f7.getBillFormId(), "id,name",
                f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]))));

        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("ocdbd_channel");
        // Settings go through the wrapper, and the lines below read them back from lsp. This shows
        // what reached the wrapped parameter.
        LspWapper wrapper = new LspWapper(lsp);
        wrapper.setFilters(new QFilter("currency", "=", 31L), new QFilter("customer", "is not null"));
        wrapper.registerPlugin(ChannelListPlugin.class);
        wrapper.setMergeRow(true);
        // Passes the balance adjustment view opened above, whose form config had its show type set
        // at the start of run.
        wrapper.setStyleWithParentView(view);
        System.out.println("-- LspWapper：包装渠道列表参数，设过滤、注册插件、合并行、取余额调整单的打开方式");
        System.out.println("   formId=" + lsp.getFormId() + " billFormId=" + lsp.getBillFormId()
                + " isolationOrg=" + lsp.isIsolationOrg() + " filters=" + lsp.getListFilterParameter().getQFilters());
        System.out.println("   plugins=" + lsp.getCustPlugins() + " mergeRow=" + lsp.getListUserOption().isMergeRow()
                + " showType=" + lsp.getOpenStyle().getShowType() + " targetKey=" + lsp.getOpenStyle().getTargetKey()
                + " appId=" + lsp.getAppId() + " hasRight=" + lsp.isHasRight());
        // Loads the list rows with the same QFilters the wrapper set, so only channels with
        // currency 31 and a customer are listed.
        System.out.println("   列表行：" + names(BusinessDataServiceHelper.load(lsp.getBillFormId(), "id,name",
                lsp.getListFilterParameter().getQFilters().toArray(new QFilter[0]))));
    }

    /**
     * Builds a parameter that carries only the form id.
     */
    private static FormShowParameter formParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /** 经资金池服务结算付款，给组织ORG01、客户、渠道建返利账户余额 */
    private static void settle(long customerId, long channelId, String amount) {
        // Org 1, currency 31 and account type 41 are fixed; only customer, channel and amount
        // change between calls. The amount string goes through new BigDecimal, so "100" becomes
        // exactly 100 with scale 0.
        AccountRecord record = new AccountRecord();
        record.setOrgId(1L);
        record.setCustomerId(customerId);
        record.setChannelId(channelId);
        record.setCurrencyId(31L);
        record.setAccountType(41L);
        record.setAmount(new BigDecimal(amount));
        record.setBillEntity("occba_balanceadjust");
        // The source bill number comes from the channel: channel 23 gives SEED-23.
        record.setSourceBillNo("SEED-" + channelId);
        // List.of gives an immutable list, so the record is copied into an ArrayList and the
        // service receives a mutable list.
        DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_RebateAccountPoolService", "settlementPayment",
                new ArrayList<>(List.of(record)));
        System.out.println("-- 结算付款：ORG01 客户" + customerId + " 渠道" + channelId + " ACC01 余额 " + amount);
    }

    private static void print(String step, BillView view) {
        System.out.println("-- " + step);
        DynamicObject bill = view.getModel().getDataEntity();
        StringBuilder head = new StringBuilder("   表头");
        List<String> entries = new ArrayList<>();
        // Walks every property of the bill's entity type. A DynamicObjectCollection value counts
        // as an entry and is printed after the head line. id is skipped, and every other value
        // goes on the head line, followed by (隐藏) when the view reports the field as not visible.
        for (Map.Entry<String, ?> field : bill.getDataEntityType().getProperties().entrySet()) {
            Object value = bill.get(field.getKey());
            if (value instanceof DynamicObjectCollection) {
                entries.add(field.getKey());
            } else if (!"id".equals(field.getKey())) {
                head.append(' ').append(field.getKey()).append('=').append(text(value))
                        .append(view.isVisible(field.getKey()) ? "" : "(隐藏)");
            }
        }
        System.out.println(head);
        for (String entry : entries) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                // Each entry row starts with its seq, followed by every other property except id
                // and seq.
                StringBuilder line = new StringBuilder("   第" + row.get("seq") + "行");
                for (String key : row.getDataEntityType().getProperties().keySet()) {
                    if (!"id".equals(key) && !"seq".equals(key)) {
                        line.append(' ').append(key).append('=').append(text(row.get(key)));
                    }
                }
                System.out.println(line);
            }
        }
        // Notifications are cleared after printing, so the next step shows only the messages
        // raised since.
        if (!view.getNotifications().isEmpty()) {
            System.out.println("   提示：" + view.getNotifications());
            view.getNotifications().clear();
        }
    }

    /**
     * A reference value prints its number when its type has that property, otherwise its primary
     * key: a row with pk 7 and no number property prints 7. Dates print as year-month-day, and
     * null or an empty string prints as "-".
     */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            return row.containsProperty("number") ? row.getString("number") : String.valueOf(row.getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null || "".equals(value) ? "-" : value.toString();
    }

    /**
     * Adds one entry per loaded row, number then name separated by a space, in load order.
     */
    private static List<String> names(DynamicObject[] rows) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : rows) {
            names.add(row.getString("number") + " " + row.getString("name"));
        }
        return names;
    }
}
