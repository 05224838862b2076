/*
 * Drives the channel account report form against an in-memory store, with user 1 logged in to org
 * 1. open builds a report view with the controls the form touches and runs listener registration
 * and new-data defaults. form binds a fresh form to an existing view so single handlers can be
 * called. The tests cover defaults, the F7 filter, query verification and its stored parameter,
 * the summary-basis check and the bill link.
 */
package kd.occ.occba.report.channelaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportListModel;
import kd.bos.report.ReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 渠道对账报表表单：默认值、查询校验、报表参数、汇总依据校验、单据联查
 */
public class ChannelAccountRptFormTest {

    @BeforeEach
    public void seed() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(1L);
        save("bos_user", 1L);
        save("bos_org", 1L, "orgfunctions", "10");
        save("bos_org", 3L, "company", 1L);
        save("bd_customer", 11L);
        save("bd_customer", 12L);
        save("bd_currency", 31L);
        // Channels 21 and 22 belong to customers 11 and 12 and list user 1; channel 23 has no
        // customer and no user but points at balance channel 21.
        channel(21L, 11L, 21L, 1L);
        channel(22L, 12L, 22L, 1L);
        channel(23L, 0L, 21L, 0L);
        save("perm_userpermorg", 0L, "user", 1L, "org", 1L, "entity", "occba_channelaccount_rpt", "permitem", "47150e89000000ac");
    }

    /**
     * values are alternating field/value pairs; an odd count fails on the missing value.
     */
    private static void save(String entity, long id, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    /**
     * A user of 0 leaves the channel with no users rows.
     */
    private static void channel(long id, long customer, long balanceChannel, long user) {
        DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("ocdbd_channel");
        channel.set("id", id);
        channel.set("customer", customer);
        channel.set("balancechannel", balanceChannel);
        if (user != 0L) {
            channel.getDynamicObjectCollection("users").addNew().set("fbasedataid", user);
        }
        SaveServiceHelper.save(new DynamicObject[] {channel});
    }

    /**
     * afterCreateNewData runs here, so the returned view already holds the default field values.
     */
    private static ReportView open(String formId) {
        ReportView view = new ReportView(formId);
        view.addControl(new BasedataEdit("settleorgid_h"));
        view.addControl(new BasedataEdit("balancechannelid_h"));
        view.addControl(new ReportList("reportlistap"));
        view.addControl(new FilterGrid("commonfs"));
        ChannelAccountRptForm form = new ChannelAccountRptForm();
        form.setView(view);
        form.registerListener(new EventObject(view));
        form.afterCreateNewData(new EventObject(view));
        return view;
    }

    /**
     * Binds a fresh form to an existing view, so a handler can run without redoing the defaults.
     */
    private static ChannelAccountRptForm form(ReportView view) {
        ChannelAccountRptForm form = new ChannelAccountRptForm();
        form.setView(view);
        return form;
    }

    /**
     * Reads the primary keys of a multi-select basedata field, one per row.
     */
    private static List<Object> ids(IDataModel model, String key) {
        return model.getDataEntity().getDynamicObjectCollection(key).stream()
                .map(r -> r.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
    }

    private static void fill(IDataModel model, String start, String end) {
        model.setValue("balancechannelid_h", new Object[] {21L, 22L, 23L});
        model.setValue("currencyid_h", 31L);
        model.setValue("startdate", start);
        model.setValue("enddate", end);
    }

    @Test
    public void queryBuildsParamsAndBillLinkOpensBill() {
        ReportView view = open("occba_channelaccount_rpt");
        // The settle org defaults to the logged-in org 1.
        assertEquals(List.of(1L), ids(view.getModel(), "settleorgid_h"));
        // The F7 list is limited to channels 21 and 22, the ones listing user 1, and to channels
        // that have a customer.
        ListShowParameter f7 = view.<BasedataEdit>getControl("balancechannelid_h")
                .clickF7(view.getModel().getDataEntityType().getProperty("balancechannelid_h"));
        assertEquals("[id in [21, 22] and (customer != 0)]", f7.getListFilterParameter().getQFilters().toString());
        // Setting values directly bypasses the F7 filter, so channel 23 is included as well.
        fill(view.getModel(), "2026-07-01", "2026-07-31");
        QFilter headFilter = new QFilter("srcbillno", "=", "XSCK-001");
        view.getQueryParam().getFilter().getHeadFilters().add(headFilter);

        // Passing verification stores a ChannelAccountRptParam in the custom params under its
        // class name.
        assertTrue(form(view).verifyQuery(view.getQueryParam()));
        ChannelAccountRptParam param = (ChannelAccountRptParam) view.getQueryParam().getCustomParam()
                .get(ChannelAccountRptParam.class.getName());
        assertEquals(List.of(1L), param.getSettleOrgIdList());
        assertEquals(List.of(21L, 22L, 23L), param.getSettleChannelIdList());
        // Customers come from the chosen channels: 11 and 12, while channel 23's empty customer
        // adds none.
        assertEquals(List.of(11L, 12L), param.getSettleCustomerIdList());
        assertEquals(31L, param.getCurrencyId());
        // The to-date is stored as the day after the chosen end date.
        assertEquals(java.sql.Date.valueOf("2026-08-01").getTime(), param.getToDate().getTime());
        // The head filter is passed on as the same object.
        assertSame(headFilter, param.getHeadFilters().get(0));

        RowMeta meta = new RowMeta("srcbillentity", "srcbillid", "srcbillno");
        ReportList list = view.getControl("reportlistap");
        list.setReportModel(new ReportListModel("occba_channelaccount_rptlist",
                new DataSet(meta, List.of(new Row(meta, new Object[] {"im_saloutbill", 9001L, "XSCK-001"})))));
        // Clicking the bill number opens, read-only, the bill named by that row's srcbillentity
        // and srcbillid.
        list.clickHyperLink("srcbillno", 0);
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("im_saloutbill", shown.getFormId());
        assertEquals(9001L, shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
    }

    @Test
    public void queryRejectsMissingFieldAndEndBeforeStart() {
        ReportView view = open("occba_channelaccount_rpt");
        // The dates are reversed and the currency is cleared at the same time.
        fill(view.getModel(), "2026-07-31", "2026-07-01");
        view.getModel().setValue("currencyid_h", null);
        assertFalse(form(view).verifyQuery(view.getQueryParam()));
        // The missing field is reported first, by its key, and the date order is not checked in
        // that call.
        assertEquals("currencyid_h不能为空。", view.getTips().get(0));

        view.getModel().setValue("currencyid_h", 31L);
        assertFalse(form(view).verifyQuery(view.getQueryParam()));
        // With the currency back, the date order fails; tips are appended, so this one sits
        // second.
        assertEquals("结束日期不能小于开始日期。", view.getTips().get(1));
        // Neither failed call stored a parameter.
        assertTrue(view.getQueryParam().getCustomParam().isEmpty());
    }

    @Test
    public void summaryBasisKeepsOrgOrCustomer() {
        ReportView view = open("occba_channelaccount_rpt");
        // A summary basis with neither org nor customer.
        BeforeFieldPostBackEvent noKey = new BeforeFieldPostBackEvent(new Control("showkeycols"), "balancechannelid,srcbillno");
        form(view).beforeFieldPostBack(noKey);
        // The change is cancelled and showkeycols is sent for refresh.
        assertTrue(noKey.isCancel());
        assertEquals(List.of("showkeycols"), view.getUpdatedKeys());

        BeforeFieldPostBackEvent withCustomer = new BeforeFieldPostBackEvent(new Control("showkeycols"), "balancecustomerid");
        // balancecustomerid alone is accepted, and no further tip is added.
        form(view).beforeFieldPostBack(withCustomer);
        assertFalse(withCustomer.isCancel());
        assertEquals(1, view.getTips().size());
    }

    @Test
    public void purchaserSideDefaultsFromLoginChannel() {
        // User 5 reaches channel 24 through a channel user row. Channel 24 settles via balance
        // channel 23 and is authorised to order from sale org 3.
        save("bos_user", 5L);
        channel(24L, 0L, 23L, 5L);
        save("ocdbd_channeluser", 0L, "user", 5L, "channel", 24L);
        save("ocdbd_channel_authorize", 0L, "orderchannel", 24L, "saleorg", 3L, "supplyrelation", "A");
        RequestContext.get().setCurrUserId(5L);

        ReportView view = open("occba_purchlaccount_rpt");
        // The purchaser report defaults to the login channel's balance channel, 23, not to channel
        // 24 itself.
        assertEquals(List.of(23L), ids(view.getModel(), "balancechannelid_h"));
        // Org 1 is both the login org and the company of sale org 3, so either source gives this
        // value.
        assertEquals(List.of(1L), ids(view.getModel(), "settleorgid_h"));
    }
}
