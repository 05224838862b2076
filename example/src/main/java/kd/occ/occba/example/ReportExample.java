/*
 * Does the platform's and report engine's part around the channel account report. It builds the
 * view and controls, lets ChannelAccountRptForm fill defaults and F7 filters and check the query
 * conditions, and then drives ChannelAccountRptHandle through the engine's hooks in order. query
 * resets the head filters, verifies, builds a ReportDataCtx, and lets the handle adjust source
 * blocks and columns. It then unions fixed sample rows, applies the after-union transforms, adds
 * sum rows, applies the after-sum transforms and finally the result transforms. The returned
 * DataSet feeds a ReportList, where a hyperlink click on a bill number opens the source bill.
 * query reads ChannelAccountRptParam from the custom param map only after verifyQuery has run.
 */
package kd.occ.occba.example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.RowX;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportListModel;
import kd.bos.report.ReportView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.occ.occba.report.channelaccount.ChannelAccountRptForm;
import kd.occ.occba.report.channelaccount.ChannelAccountRptHandle;
import kd.occ.occba.report.channelaccount.ChannelAccountRptParam;

/**
 * 渠道对账报表：打开报表、设查询条件、查询校验与参数，再按引擎的顺序驱动取数处理类，最后点单据编号打开源单
 */
public class ReportExample {

    private static final String FORM_ID = "occba_channelaccount_rpt";
    /**
     * RowX values in row() and addSumRows follow this column order, and fields are found by index
     * through it.
     */
    private static final RowMeta META = new RowMeta("settleorgid", "balancechannelid", "balancecustomerid", "currencyid",
            "srcbillentity", "srcbillid", "srcbillno", "bizdate", "payableamount", "paymentamount", "paymentamounttype",
            "balanceamount", "linetype");
    /**
     * Formats dates as year-month-day for printing.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    public static void run() {
        // 打开报表：平台建视图、控件和插件，注册监听，新建数据
        ReportView view = new ReportView(FORM_ID);
        // Controls are added to the view before the form is attached and registers its listeners.
        view.addControl(new BasedataEdit("settleorgid_h"));
        view.addControl(new BasedataEdit("balancechannelid_h"));
        ReportList reportList = new ReportList("reportlistap");
        view.addControl(reportList);
        FilterGrid filterGrid = new FilterGrid("commonfs");
        // The quick filter starts with these four field names. The default-value line below prints
        // the list after the form has run.
        for (String field : new String[] {"settleorgid.name", "srcbillno", "srcbillid", "srcbillentryid.seq"}) {
            filterGrid.getFilterColumns().add(new LinkedHashMap<>(Map.of("fieldName", field)));
        }
        view.addControl(filterGrid);
        ChannelAccountRptForm form = new ChannelAccountRptForm();
        form.setView(view);
        form.registerListener(new EventObject(view));
        form.afterCreateNewData(new EventObject(view));
        IDataModel model = view.getModel();
        System.out.println("默认值: 结算组织=" + ids(model, "settleorgid_h") + " 开始=" + day(model.getValue("startdate"))
                + " 结束=" + day(model.getValue("enddate")) + " 快速过滤列=" + filterGrid.getFilterColumns());
        // Simulates an F7 click on both head fields. When the returned parameter has
        // isIncludeAllSub, 含下级组织 is appended to the line.
        for (String key : new String[] {"settleorgid_h", "balancechannelid_h"}) {
            ListShowParameter f7 = view.<BasedataEdit>getControl(key)
                    .clickF7(model.getDataEntityType().getProperty(key));
            System.out.println("F7 " + key + ": " + f7.getListFilterParameter().getQFilters()
                    + (f7.getCustomParam("isIncludeAllSub") == null ? "" : " 含下级组织"));
        }
        // A postback on showkeycols that selects balancechannelid. The print shows whether the
        // form cancels it and which tips it raised.
        BeforeFieldPostBackEvent postBack = new BeforeFieldPostBackEvent(new Control("showkeycols"), "balancechannelid");
        form.beforeFieldPostBack(postBack);
        System.out.println("汇总依据=balancechannelid: 取消=" + postBack.isCancel() + " 提示=" + view.getTips());

        // 设查询条件并查询
        model.setValue("balancechannelid_h", new Object[] {21L, 22L});
        model.setValue("currencyid_h", 31L);
        // The start is set later than the end, so the next verifyQuery shows how the form treats a
        // reversed range. The proper range is set right after.
        model.setValue("startdate", "2026-07-31");
        model.setValue("enddate", "2026-07-01");
        // A comma-separated value that query later splits into the context's sum key columns.
        model.setValue("showkeycols", "settleorgid,balancecustomerid");
        // Tips are cleared so the line after verifyQuery holds only that call's messages.
        view.getTips().clear();
        System.out.println("结束早于开始: 通过=" + form.verifyQuery(view.getQueryParam()) + " 提示=" + view.getTips());
        model.setValue("startdate", "2026-07-01");
        model.setValue("enddate", "2026-07-31");
        DataSet result = query(form, view, false);

        // 显示列、表头过滤与点单据编号
        List<AbstractReportColumn> columns = new ArrayList<>();
        // The handle and the form then set hide and hyperlink on these columns, printed as (隐藏)
        // and (链接).
        for (String key : new String[] {"srcbillno", "srcbillid", "settleorgid", "materialid", "payableamount"}) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(key);
            columns.add(column);
        }
        new ChannelAccountRptHandle().buildShowColumn(columns, null);
        form.afterCreateColumn(new CreateColumnEvent(columns));
        System.out.println("列: " + columns.stream().map(c -> (ReportColumn) c).map(c -> c.getFieldKey()
                + (c.isHide() ? "(隐藏)" : "") + (c.isHyperlink() ? "(链接)" : "")).collect(Collectors.joining(" ")));
        reportList.setReportModel(new ReportListModel("occba_channelaccount_rptlist", result));
        // Finds the index of XSCK-001 in the result. If it is absent, the loop ends with rowIndex
        // equal to the row count.
        int rowIndex = 0;
        for (Row row : result) {
            if ("XSCK-001".equals(row.get("srcbillno"))) {
                break;
            }
            rowIndex++;
        }
        reportList.clickHyperLink("srcbillno", rowIndex);
        // The hyperlink click records the opened form in the view's shown forms, and the first one
        // is read as a BillShowParameter.
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        System.out.println("点第" + rowIndex + "行单据编号: 打开 " + shown.getFormId() + " id=" + shown.getPkId() + " "
                + shown.getStatus() + " " + shown.getOpenStyle().getShowType() + " -> "
                + BusinessDataServiceHelper.loadSingle(shown.getPkId(), shown.getFormId()));

        // 只显示合计行
        model.setValue("onlyshowrowcount", true);
        // Reruns the same pipeline for sum rows only, with the parameter and block printing
        // suppressed.
        query(form, view, true);
    }

    /**
     * 平台查询：校验并建参数，引擎建上下文，依次调用取数处理类的各个环节
     */
    private static DataSet query(ChannelAccountRptForm form, ReportView view, boolean sumOnly) {
        ReportQueryParam queryParam = view.getQueryParam();
        List<QFilter> headFilters = queryParam.getFilter().getHeadFilters();
        // Head filters are cleared first so repeated queries do not pile up filters from earlier
        // runs.
        headFilters.clear();
        headFilters.add(new QFilter("balancecustomerid", "is not null"));
        headFilters.add(new QFilter("payableamount", ">", 0));
        System.out.println("查询 仅显示合计=" + sumOnly + " 表头过滤=" + headFilters + " 通过=" + form.verifyQuery(queryParam));
        ChannelAccountRptParam param = (ChannelAccountRptParam) queryParam.getCustomParam()
                .get(ChannelAccountRptParam.class.getName());
        ReportConf conf = new ReportConf(List.of(new BigTableColConf("settleorgid", DataType.LongType, "2", null),
                new BigTableColConf("balancecustomerid", DataType.LongType, "1", null),
                new BigTableColConf("bizdate", DataType.TimestampType, null, null),
                new BigTableColConf("payableamount", DataType.BigDecimalType, null, null)));
        ReportDataCtx ctx = new ReportDataCtx(conf, queryParam.getCustomParam());
        // Sum key columns are added before setupCtx, split from showkeycols on commas:
        // settleorgid,balancecustomerid gives two columns.
        ctx.getSumKeyCols().addAll(Arrays.asList(view.getModel().getDataEntity().getString("showkeycols").split(",")));
        ChannelAccountRptHandle handle = new ChannelAccountRptHandle();
        handle.setupCtx(ctx);
        List<SrcBlockConf> blocks = new ArrayList<>();
        // Three source entities, each limited to billstatus C. modifyBlocks gets the list next,
        // and each block then gets its select columns.
        for (String entity : new String[] {"im_saloutbill", "occba_moneyincome", "cas_recbill"}) {
            blocks.add(new SrcBlockConf(entity, new QFilter("billstatus", "=", "C")));
        }
        handle.modifyBlocks(blocks, ctx);
        Set<String> repoCols = new LinkedHashSet<>();
        // repoCols is filled here before the per-block select columns are added, and its size is
        // printed.
        handle.handleBigtableCols(repoCols, ctx);
        if (!sumOnly) {
            System.out.println("  参数: 组织=" + param.getSettleOrgIdList() + " 渠道=" + param.getSettleChannelIdList()
                    + " 客户=" + param.getSettleCustomerIdList() + " 币别=" + param.getCurrencyId() + " 日期=["
                    + day(param.getFromDate()) + ", " + day(param.getToDate()) + ")");
            System.out.println("  固定过滤: " + ctx.getFixedFs());
            System.out.println("  页面过滤: " + ctx.getPageFs());
            System.out.println("  行维度: " + ctx.getShowKeyCols() + " 汇总维度: " + ctx.getSumKeyCols() + " 取数列: "
                    + repoCols.size());
        }
        for (SrcBlockConf block : blocks) {
            handle.handleBlockDataSelectCols(repoCols, block, ctx);
            if (!sumOnly) {
                System.out.println("  " + block.getSrcEntity() + ": " + block.getDataFs() + " 允许无匹配="
                        + block.isAllowNotMatch() + " 列映射=" + block.getRepoColFullSrcColMap());
            }
        }

        // 各源单取到的行（已按列映射成报表列）合并
        List<RowX> rows = new ArrayList<>();
        // Sample rows already in report columns. Following row(), payableamount holds the after
        // value, paymentamount the change and paymentamounttype the type, while balance is 0 and
        // line type is 1.
        rows.add(row(21L, 11L, "occba_moneyincome", 8001L, "SK-001", "2026-07-03", "1000", "1000", "0"));
        rows.add(row(21L, 11L, "im_saloutbill", 9001L, "XSCK-001", "2026-07-10", "700", "-300", null));
        rows.add(row(21L, 11L, "occba_moneyincome", 8002L, "SK-002", "2026-07-15", "600", "100", "1"));
        rows.add(row(22L, 12L, "cas_recbill", 7001L, "SKD-001", "2026-07-08", "500", "500", null));
        rows.add(row(22L, 12L, "im_saloutbill", 9002L, "XSCK-002", "2026-07-20", "200", "-300", null));
        DataSetX data = new DataSetX(META, rows);
        List<IDataXTransform> afterUnion = new ArrayList<>();
        handle.transFormAfterUnion(afterUnion, ctx);
        // Transforms run in list order, each one taking the previous output.
        for (IDataXTransform transform : afterUnion) {
            data = transform.doTransform(data);
        }
        // Sum rows are added between the after-union and after-sum transforms.
        data = addSumRows(data, ctx);
        List<IDataXTransform> afterSumRow = new ArrayList<>();
        handle.transFormAfterAddSumRow(afterSumRow, ctx);
        for (IDataXTransform transform : afterSumRow) {
            data = transform.doTransform(data);
        }
        // Converted to a DataSet because the result transforms work on DataSet rather than
        // DataSetX.
        DataSet result = data.toDataSet();
        List<IDataTransform> resultTransforms = new ArrayList<>();
        handle.transformResult(resultTransforms, ctx);
        for (IDataTransform transform : resultTransforms) {
            result = transform.doTransform(result);
        }
        System.out.println("  结果行（合计后转换 " + afterSumRow.size() + " 个）:");
        for (Row row : result) {
            System.out.println("    " + row.get("settleorgid") + " " + row.get("balancecustomerid") + " 行类型="
                    + row.get("linetype") + " " + day(row.get("bizdate")) + " " + (row.get("srcbillno") == null ? "合计" : row.get("srcbillno")) + " 变更前="
                    + row.get("balanceamount") + " 变更=" + row.get("paymentamount") + " 变更后=" + row.get("payableamount"));
        }
        return result;
    }

    /**
     * 引擎加合计行：按汇总维度分组，汇总金额列，行类型 2（明细行为 1）
     */
    private static DataSetX addSumRows(DataSetX data, ReportDataCtx ctx) {
        // A LinkedHashMap keyed by the list of sum key values keeps the groups in first-seen
        // order. All sum rows are appended after every detail row.
        Map<List<Object>, Object[]> sums = new LinkedHashMap<>();
        List<RowX> rows = new ArrayList<>();
        for (RowX row : data) {
            rows.add(row);
            List<Object> key = new ArrayList<>();
            for (String col : ctx.getSumKeyCols4Count()) {
                key.add(row.get(META.getFieldIndex(col)));
            }
            // A new group starts as an all-null array sized to META, so any column that is neither
            // copied nor summed stays null.
            Object[] sum = sums.computeIfAbsent(key, k -> new Object[META.getFieldNames().length]);
            for (String col : ctx.getSumKeyCols4Count()) {
                sum[META.getFieldIndex(col)] = row.get(META.getFieldIndex(col));
            }
            for (String col : ctx.getSumQtyCols4Count()) {
                int index = META.getFieldIndex(col);
                // Amounts start from zero the first time. For example, if the keys are settleorgid
                // and balancecustomerid and payableamount is summed, customer 11's rows of 1000,
                // 700 and 600 give one sum row of 2300.
                sum[index] = (sum[index] == null ? BigDecimal.ZERO : (BigDecimal) sum[index]).add(row.getBigDecimal(index));
            }
            // Every sum row gets line type 2, while detail rows from row() carry 1.
            sum[META.getFieldIndex("linetype")] = "2";
        }
        sums.values().forEach(sum -> rows.add(new RowX(sum)));
        return new DataSetX(META, rows);
    }

    private static RowX row(long channel, long customer, String entity, long billId, String billNo, String date,
            String after, String amount, String amountType) {
        // Values follow META order, with org fixed at 1 and currency at 31.
        return new RowX(1L, channel, customer, 31L, entity, billId, billNo, java.sql.Date.valueOf(date),
                new BigDecimal(after), new BigDecimal(amount), amountType, BigDecimal.ZERO, "1");
    }

    private static List<Object> ids(IDataModel model, String key) {
        // Reads the rows of the multi-select field and returns the primary key of each
        // fbasedataid.
        return model.getDataEntity().getDynamicObjectCollection(key).stream()
                .map(r -> r.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
    }

    private static String day(Object date) {
        // Null prints as an empty string.
        return date == null ? "" : DAY.format(date);
    }
}
