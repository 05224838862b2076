/*
 * Configures the channel-account report for the scmc report framework. setupCtx stores the
 * ChannelAccountRptParam and uses it to fill the context's fixed filters, show key columns, sum
 * key columns and amount columns, then adds head filters through RptUtil. The other callbacks then
 * shape the query and output: modifyBlocks narrows each source block by its entity key,
 * handleBlockDataSelectCols maps report columns to source field paths, and the transform hooks add
 * the after-union, sum-row and final ordering steps. reportParam is assigned only in setupCtx, so
 * modifyBlocks and transFormAfterAddSumRow depend on setupCtx having run first.
 */
package kd.occ.occba.report.channelaccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.occba.report.channelaccount.transform.ChannelAccountAddSumRowTransform;
import kd.occ.occba.report.channelaccount.transform.ChannelAccountAfterUnionTransform;
import kd.occ.occba.report.channelaccount.transform.ChannelAccountResultTransform;
import kd.occ.occba.report.util.RptUtil;

/**
 * 途径下账户报表算法处理类
 *
 */
public final class ChannelAccountRptHandle implements IReportDataHandle {

    /**
     * Report options read once in setupCtx and shared by the filter helpers, modifyBlocks and
     * transFormAfterAddSumRow.
     */
    private ChannelAccountRptParam reportParam;

    @Override
    public void setupCtx(ReportDataCtx ctx) {
        this.reportParam = (ChannelAccountRptParam) ctx.getParam(ChannelAccountRptParam.class.getName());
        // The helpers below all read reportParam, so the assignment above has to come first.
        setFixedFilter(ctx);
        setShowKeyCols(ctx);
        setSumKeyCols(ctx);
        setShowQtyCols(ctx);
        RptUtil.setChannelAccountHeadFilter(ctx, reportParam);
    }

    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        for (SrcBlockConf blockConf : blockCollector) {
            // Set on every block before the switch, so blocks of unlisted entities get it as well.
            blockConf.setAllowNotMatch(true);
            String srcEntity = blockConf.getSrcEntity();
            QFilter dataFs = blockConf.getDataFs();
            // Entities other than the three listed keep their data filter as it is.
            switch (srcEntity) {
                case "im_saloutbill":
                    if (CommonUtils.isNull(reportParam.getSettleCustomerIdList())) {
                        // 抵账客户为空, 则不查询销售出库单数据
                        dataFs.and("1", "=", 0);
                    }
                    break;
                case "occba_moneyincome":
                    // Only the occba_moneyincome block is narrowed by channel; the other blocks
                    // ignore the channel list.
                    setMoneyIncomeFilter(dataFs);
                    break;
                case "cas_recbill":
                    setRecBillFilter(dataFs);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // Declares the report columns the framework works with; the same names are used by the
        // fixed filters, the key and amount column sets and the per-entity source mappings below.
        repoColFilter.add("settleorgid");
        repoColFilter.add("balancechannelid");
        repoColFilter.add("balancecustomerid");
        repoColFilter.add("srcbillno");

        repoColFilter.add("srcbillid");
        repoColFilter.add("srcbillentryid");
        repoColFilter.add("srcbillentity");
        repoColFilter.add("srcbilltype");

        repoColFilter.add("payableamount");
        repoColFilter.add("paymentamount");
        repoColFilter.add("balanceamount");
        repoColFilter.add("paymentamounttype");

        repoColFilter.add("remark");
        repoColFilter.add("bizdate");
        repoColFilter.add("accountdate");
        repoColFilter.add("saleorgid");
        repoColFilter.add("orderchannelid");
        repoColFilter.add("salechannelid");
        repoColFilter.add("currencyid");

        repoColFilter.add("srcbillentryseq");
        repoColFilter.add("itemid");
        repoColFilter.add("materialid");
        repoColFilter.add("ispresent");
        repoColFilter.add("unitid");
        repoColFilter.add("qty");
        repoColFilter.add("actualtaxprice");

    }

    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        // Each entry maps a report column to a dotted source path for this block's entity. For
        // example, materialid on im_saloutbill reads billentry.material.masterid.
        Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
        String entityKey = blockConf.getSrcEntity();
        switch (entityKey) {
            case "im_saloutbill":
                repoColFullSrcColMap.put("srcbillid", "id");
                repoColFullSrcColMap.put("srcbillentryid", String.join(".", "billentry", "id"));
                repoColFullSrcColMap.put("materialid", String.join(".", "billentry", "material", "masterid"));
                break;
            case "occba_moneyincome":
                repoColFullSrcColMap.put("srcbillid", "id");
                repoColFullSrcColMap.put("srcbillentryid", String.join(".", "entryentity", "id"));
                repoColFullSrcColMap.put("paymentamounttype", String.join(".", "moneytypeid", "updatetype"));
                break;
            case "cas_recbill":
                repoColFullSrcColMap.put("srcbillid", "id");
                repoColFullSrcColMap.put("srcbillentryid", String.join(".", "entry", "id"));
                // cas_recbill supplies balancecustomerid from its payer field, which is the same
                // field that setRecBillFilter filters on.
                repoColFullSrcColMap.put("balancecustomerid", "payer");
                break;
            default:
                break;
        }
    }

    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new ChannelAccountAfterUnionTransform());
    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // The sum-row transform is added only when the only-show-row-count option is on; otherwise
        // nothing is added at this stage.
        if (reportParam.isOnlyShowRowCount()) {
            transCollector.add(new ChannelAccountAddSumRowTransform());
        }
    }

    @Override
    public void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
        // The result transform reads the sum key set from ctx when it is constructed here, so it
        // sees the keys added in setSumKeyCols.
        transCollector.add(new ChannelAccountResultTransform(ctx));
    }

    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> columns, ReportDataCtx ctx) {
        for (AbstractReportColumn col : columns) {
            // Assumes every column passed in is a ReportColumn.
            ReportColumn reportCol = (ReportColumn)col;
            String field = reportCol.getFieldKey();
            // 单据编号支持跳转
            if ("srcbillno".equals(field)) {
                reportCol.setHyperlink(true);
            }
        }
        // Returns the same list it received, with the srcbillno column now marked as a hyperlink.
        return columns;
    }

    /**
     * Appends the common filters to the context's fixed filter list, creating and registering an
     * empty list first if ctx has none. An id list with one element uses "=", and a longer one
     * uses "in"; for example, [101] gives settleorgid = 101, while [101, 102] gives settleorgid in
     * (101, 102). The settle org list must be non-null.
     */
    private void setFixedFilter(ReportDataCtx ctx) {
        List<QFilter> fixedFs = ctx.getFixedFs();
        if (fixedFs == null) {
            fixedFs = new ArrayList<>();
            ctx.setFixedFs(fixedFs);
        }
        List<QFilter> filterList = new ArrayList<>(5);
        //结算组织范围
        List<Long> orgIdList = reportParam.getSettleOrgIdList();
        filterList.add(
                orgIdList.size() == 1 ? new QFilter("settleorgid", "=", orgIdList.get(0)) : new QFilter("settleorgid", "in", orgIdList));
        //抵账客户
        List<Long> customerIdList = reportParam.getSettleCustomerIdList();
        // When the customer list is null or empty, no customer filter is added here, but
        // modifyBlocks still blocks the im_saloutbill and cas_recbill data in that case.
        if (!CommonUtils.isNull(customerIdList)) {
            filterList.add(customerIdList.size() == 1 ? new QFilter("balancecustomerid", "=", customerIdList.get(0))
                    : new QFilter("balancecustomerid", "in", customerIdList));
        }
        //币别
        filterList.add(new QFilter("currencyid", "=", reportParam.getCurrencyId()));
        //日期范围
        QFilter bizDateFilter = new QFilter("bizdate", ">=", reportParam.getFromDate()).and("bizdate", "<",
                reportParam.getToDate());
        // The range is half-open: bizdate >= fromDate and bizdate < toDate. The toDate value
        // itself is excluded.
        filterList.add(bizDateFilter);
        // 合并到固定过滤
        fixedFs.addAll(filterList);
    }

    /**
     * These key columns decide which columns are kept in the shown rows. The detail option adds
     * entry-level columns such as srcbillentryid, material and quantity, so rows are split down to
     * bill entries.
     */
    private void setShowKeyCols(ReportDataCtx ctx) {
        Set<String> showKeyColSet = ctx.getShowKeyCols();
        showKeyColSet.add("srcbillid");
        showKeyColSet.add("srcbillentity");
        showKeyColSet.add("accountdate");
        showKeyColSet.add("saleorgid");
        showKeyColSet.add("orderchannelid");
        showKeyColSet.add("salechannelid");
        // 显示单据明细信息
        if (reportParam.isShowBillDetail()) {
            showKeyColSet.add("srcbillentryid");
            showKeyColSet.add("srcbillentryseq");
            showKeyColSet.add("materialid");
            showKeyColSet.add("ispresent");
            showKeyColSet.add("unitid");
            showKeyColSet.add("qty");
            showKeyColSet.add("actualtaxprice");
        }
    }

    /**
     * Adds settlement org and customer as sum keys, and passes the same set to
     * setSumKeyCols4Count. ChannelAccountResultTransform later sorts on these keys.
     */
    private void setSumKeyCols(ReportDataCtx ctx) {
       Set<String> sumKeyColSet = ctx.getSumKeyCols();
       sumKeyColSet.add("settleorgid");
       sumKeyColSet.add("balancecustomerid");
       ctx.setSumKeyCols4Count(sumKeyColSet);
    }

    private void setShowQtyCols(ReportDataCtx ctx) {
        // 金额列
        Set<String> qtyCols = ctx.getShowQtyCols();
        qtyCols.add("payableamount");
        qtyCols.add("paymentamount");
        qtyCols.add("balanceamount");
        // The three amount columns are registered both as shown quantity columns and as the
        // columns summed for the count.
        ctx.setSumQtyCols4Count(qtyCols);

    }

    /**
     * A null or empty channel list leaves the money-income block unfiltered; otherwise
     * paychannelid must match one of the ids.
     */
    private void setMoneyIncomeFilter(QFilter dataFs) {
        // 途径
        List<Long> channelIdList = reportParam.getSettleChannelIdList();
        if (!CommonUtils.isNull(channelIdList)) {
            dataFs.and(channelIdList.size() == 1 ? new QFilter("paychannelid", "=", channelIdList.get(0))
                    : new QFilter("paychannelid", "in", channelIdList));
        }
    }

    /**
     * Unlike the channel filter, an empty customer list here blocks all cas_recbill data rather
     * than letting it through; a non-empty list filters on payer.
     */
    private void setRecBillFilter(QFilter dataFs) {
        List<Long> settleCustomerIdList = reportParam.getSettleCustomerIdList();
        if (CommonUtils.isNull(settleCustomerIdList)) {
            dataFs.and("1", "=", 0); // 抵账客户为空, 则不查询收款单数据
        } else {
            dataFs.and(settleCustomerIdList.size() == 1 ? new QFilter("payer", "=", settleCustomerIdList.get(0))
                    : new QFilter("payer", "in", settleCustomerIdList));
        }
    }
}
