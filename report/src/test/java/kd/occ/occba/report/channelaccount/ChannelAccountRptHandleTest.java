/*
 * Drives a ChannelAccountRptHandle through its report hooks in turn and checks each result.
 * setupCtx turns the parameter stored in a ReportDataCtx into fixed and page filters. modifyBlocks
 * adds per-source data filters, and handleBlockDataSelectCols maps report columns to source
 * fields. The after-union, after-sum-row and result transforms then rewrite, drop and order rows.
 * The context built by setup is the shared state; blocks and most transforms are called only after
 * setupCtx has filled it. Rows are built by position against META, so row() and META must change
 * together.
 */
package kd.occ.occba.report.channelaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * 渠道对账报表取数：上下文、源单过滤、列映射、合并后与合计行后转换、结果排序
 */
public class ChannelAccountRptHandleTest {

    /**
     * row() fills these columns by position; the assertions read srcbillno at index 3,
     * paymentamount at 6, balanceamount at 8 and linetype at 9.
     */
    private static final RowMeta META = new RowMeta("settleorgid", "balancechannelid", "balancecustomerid", "srcbillno",
            "bizdate", "payableamount", "paymentamount", "paymentamounttype", "balanceamount", "linetype");

    /**
     * Currency is fixed at 31 and the dates span one month. The id lists are stored as given, so
     * an empty list lets a test check the no-customer case.
     */
    private static ChannelAccountRptParam param(List<Long> orgs, List<Long> customers, List<Long> channels) {
        ChannelAccountRptParam param = new ChannelAccountRptParam();
        param.setSettleOrgIdList(orgs);
        param.setSettleCustomerIdList(customers);
        param.setSettleChannelIdList(channels);
        param.setCurrencyId(31L);
        param.setFromDate(java.sql.Date.valueOf("2026-07-01"));
        param.setToDate(java.sql.Date.valueOf("2026-08-01"));
        return param;
    }

    private static ReportDataCtx setup(ChannelAccountRptHandle handle, ChannelAccountRptParam param) {
        // balancecustomerid carries the extra value "group". This is what lets the head-filter
        // test expect balancecustomerid_ref_group to become balancecustomerid.group.
        ReportConf conf = new ReportConf(List.of(new BigTableColConf("settleorgid", DataType.LongType, "2", null),
                new BigTableColConf("balancecustomerid", DataType.LongType, "1", List.of("group")),
                new BigTableColConf("bizdate", DataType.TimestampType, null, null)));
        // The parameter reaches setupCtx only through this map, keyed by the parameter class name.
        ReportDataCtx ctx = new ReportDataCtx(conf, java.util.Map.of(ChannelAccountRptParam.class.getName(), param));
        handle.setupCtx(ctx);
        return ctx;
    }

    private static List<SrcBlockConf> blocks(ChannelAccountRptHandle handle, ReportDataCtx ctx) {
        List<SrcBlockConf> blocks = new ArrayList<>();
        // Tests index these blocks by position: 0 is im_saloutbill, 1 is occba_moneyincome and 2
        // is cas_recbill. Each starts with the filter 1 = 1, so anything modifyBlocks adds shows
        // up as "1 = 1 and (...)".
        for (String entity : new String[] {"im_saloutbill", "occba_moneyincome", "cas_recbill"}) {
            blocks.add(new SrcBlockConf(entity, new QFilter("1", "=", 1)));
        }
        handle.modifyBlocks(blocks, ctx);
        return blocks;
    }

    private static RowX row(long org, long customer, String billNo, String date, String after, String amount,
            String amountType, String lineType) {
        // "after" goes into payableamount and "amount" into paymentamount. The channel is fixed at
        // 21 and balanceamount starts at zero, so any balance read back was computed by the
        // transform. A null date gives the null bizdate that sum rows use.
        return new RowX(org, 21L, customer, billNo, date == null ? null : java.sql.Date.valueOf(date),
                new BigDecimal(after), new BigDecimal(amount), amountType, BigDecimal.ZERO, lineType);
    }

    private static List<Object> column(Iterable<?> rows, int index) {
        // Reads both RowX and Row, so one helper serves distributed and local transform output.
        return StreamSupport.stream(rows.spliterator(), false)
                .map(r -> r instanceof RowX ? ((RowX) r).get(index) : ((kd.bos.algo.Row) r).get(index))
                .collect(Collectors.toList());
    }

    @Test
    public void handleFiltersTransformsAndOrdersRows() {
        ChannelAccountRptHandle handle = new ChannelAccountRptHandle();
        ChannelAccountRptParam param = param(List.of(1L, 2L), List.of(11L, 12L), List.of(21L));
        // Without this flag transFormAfterAddSumRow registers nothing, as
        // sumRowTransformOnlyWhenOnlyShowRowCount checks.
        param.setOnlyShowRowCount(true);
        ReportDataCtx ctx = setup(handle, param);
        assertEquals(List.of("settleorgid", "balancecustomerid", "currencyid", "bizdate"),
                ctx.getFixedFs().stream().map(QFilter::getProperty).collect(Collectors.toList()));
        // The receipt-bill block is expected to take its customer column from the payer field.
        SrcBlockConf recBill = blocks(handle, ctx).get(2);
        handle.handleBlockDataSelectCols(null, recBill, ctx);
        assertEquals("payer", recBill.getRepoColFullSrcColMap().get("balancecustomerid"));

        List<IDataXTransform> afterUnion = new ArrayList<>();
        handle.transFormAfterUnion(afterUnion, ctx);
        // Balance is expected per row as payableamount minus paymentamount, in input order. B
        // gives 700 - (-300) = 1000, A gives 1000 - 1000 = 0 and C gives 500 - 500 = 0. A null
        // paymentamounttype leaves the sign alone.
        DataSetX data = afterUnion.get(0).doTransform(new DataSetX(META, new ArrayList<>(List.of(
                row(1L, 11L, "B", "2026-07-10", "700", "-300", null, "1"),
                row(1L, 11L, "A", "2026-07-03", "1000", "1000", null, "1"),
                row(2L, 12L, "C", "2026-07-08", "500", "500", null, "1")))));
        assertEquals(List.of(new BigDecimal("1000"), BigDecimal.ZERO, BigDecimal.ZERO), column(data, 8));

        // One sum row (linetype "2", no bill number or date) is added per org and customer group,
        // after the three detail rows (linetype "1").
        List<RowX> withSums = new ArrayList<>();
        data.forEach(withSums::add);
        withSums.add(row(1L, 11L, null, null, "1700", "700", null, "2"));
        withSums.add(row(2L, 12L, null, null, "500", "500", null, "2"));
        List<IDataXTransform> afterSumRow = new ArrayList<>();
        handle.transFormAfterAddSumRow(afterSumRow, ctx);
        // Only the two sum rows are expected back, so with onlyShowRowCount set the transform
        // drops the linetype "1" detail rows.
        assertEquals(List.of("2", "2"), column(afterSumRow.get(0).doTransform(new DataSetX(META, withSums)), 9));

        List<IDataTransform> result = new ArrayList<>();
        handle.transformResult(result, ctx);
        DataSet ordered = result.get(0).doTransform(new DataSetX(META, withSums).toDataSet());
        // The org 2 group is expected before the org 1 group. Within each group, details come by
        // ascending bizdate and are followed by the group's sum row. This DataSet sorts nulls
        // first, so the sum rows' null dates are not what places them last.
        assertEquals(java.util.Arrays.asList("C", null, "A", "B", null), column(ordered, 3));
    }

    @Test
    public void sumRowTransformOnlyWhenOnlyShowRowCount() {
        ChannelAccountRptHandle handle = new ChannelAccountRptHandle();
        ReportDataCtx ctx = setup(handle, param(List.of(1L), List.of(11L), List.of(21L)));
        List<IDataXTransform> afterSumRow = new ArrayList<>();
        handle.transFormAfterAddSumRow(afterSumRow, ctx);
        assertTrue(afterSumRow.isEmpty());
    }

    @Test
    public void noCustomersSalesOutAndReceiptMatchNothing() {
        ChannelAccountRptHandle handle = new ChannelAccountRptHandle();
        // With an empty customer list, blocks 0 and 2 must reject every row, which is why any
        // fresh row serves as a probe. Block 1 still filters on the channel, and no customer fixed
        // filter is added.
        ReportDataCtx ctx = setup(handle, param(List.of(1L), new ArrayList<>(), List.of(21L)));
        DynamicObject anyRow = BusinessDataServiceHelper.newDynamicObject("bos_org");
        List<SrcBlockConf> blocks = blocks(handle, ctx);
        assertFalse(blocks.get(0).getDataFs().match(anyRow));
        assertFalse(blocks.get(2).getDataFs().match(anyRow));
        assertTrue(blocks.get(1).getDataFs().toString().contains("paychannelid = 21"));
        assertFalse(ctx.getFixedFs().stream().anyMatch(f -> "balancecustomerid".equals(f.getProperty())));
    }

    @Test
    public void oneIdUsesEqualsSeveralUseIn() {
        ChannelAccountRptHandle one = new ChannelAccountRptHandle();
        ReportDataCtx oneCtx = setup(one, param(List.of(1L), List.of(11L), List.of(21L)));
        ChannelAccountRptHandle several = new ChannelAccountRptHandle();
        ReportDataCtx severalCtx = setup(several, param(List.of(1L, 2L), List.of(11L, 12L), List.of(21L, 22L)));
        // One id gives "=" and several give "in". The currency filter stays "=" and the date
        // filter ">=" in both cases.
        assertEquals(List.of("=", "=", "=", ">="), oneCtx.getFixedFs().stream().map(QFilter::getCP).collect(Collectors.toList()));
        assertEquals(List.of("in", "in", "=", ">="), severalCtx.getFixedFs().stream().map(QFilter::getCP).collect(Collectors.toList()));
        List<SrcBlockConf> oneBlocks = blocks(one, oneCtx);
        List<SrcBlockConf> severalBlocks = blocks(several, severalCtx);
        // The id condition is appended in parentheses after the starting 1 = 1: the channel for
        // block 1 and the payer for block 2.
        assertEquals("1 = 1 and (paychannelid = 21)", oneBlocks.get(1).getDataFs().toString());
        assertEquals("1 = 1 and (payer = 11)", oneBlocks.get(2).getDataFs().toString());
        assertEquals("1 = 1 and (paychannelid in [21, 22])", severalBlocks.get(1).getDataFs().toString());
        assertEquals("1 = 1 and (payer in [11, 12])", severalBlocks.get(2).getDataFs().toString());
    }

    @Test
    public void deductionTypeNegatesAmountBeforeBalance() {
        List<IDataXTransform> afterUnion = new ArrayList<>();
        // A null context is passed, so this transform must not read the context.
        new ChannelAccountRptHandle().transFormAfterUnion(afterUnion, null);
        DataSetX data = afterUnion.get(0).doTransform(new DataSetX(META, List.of(
                row(1L, 11L, "A", "2026-07-03", "100", "30", "1", "1"),
                row(1L, 11L, "B", "2026-07-04", "100", "30", "0", "1"))));
        // paymentamounttype "1" negates the amount (30 becomes -30) and "0" keeps it, before the
        // balance: 100 - (-30) = 130 and 100 - 30 = 70.
        assertEquals(List.of(new BigDecimal("-30"), new BigDecimal("30")), column(data, 6));
        assertEquals(List.of(new BigDecimal("130"), new BigDecimal("70")), column(data, 8));
    }

    @Test
    public void headFiltersRewrittenIntoPageFilters() {
        ChannelAccountRptParam param = param(List.of(1L), List.of(11L), List.of(21L));
        // Head filters are rewritten in place and end up among the page filters. "is null" on an
        // id column becomes "= 0", and "is null" on a _ref_ column becomes an equality on the
        // referenced field. An org value is matched on its number, and a date string becomes a
        // Date.
        QFilter isNull = new QFilter("balancecustomerid", "is null");
        QFilter refNull = new QFilter("balancecustomerid_ref_group", "is null");
        QFilter number = new QFilter("settleorgid", "=", "ORG01");
        QFilter day = new QFilter("bizdate", "=", "2026-07-05");
        QFilter amount = new QFilter("payableamount", ">", 100);
        param.setHeadFilters(List.of(isNull, refNull, number, day, amount));
        ReportDataCtx ctx = setup(new ChannelAccountRptHandle(), param);

        // The payableamount filter is kept out of the page filters and its text stays unchanged.
        assertEquals(List.of(isNull, refNull, number, day), ctx.getPageFs());
        assertEquals("balancecustomerid = 0", isNull.toString());
        assertEquals("balancecustomerid.group = ", refNull.toString());
        assertEquals("settleorgid.number = ORG01", number.toString());
        assertTrue(day.getValue() instanceof Date);
        assertEquals("payableamount > 100", amount.toString());
    }
}
