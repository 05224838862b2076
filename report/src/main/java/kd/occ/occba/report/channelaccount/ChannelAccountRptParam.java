/*
 * Serializable holder for the report's query options, which ChannelAccountRptHandle reads in
 * setupCtx and modifyBlocks. It holds the settlement org, channel and customer id lists, the
 * currency, a date range, head filters and two display flags. The accessors are plain getters and
 * setters that do no validation; the setters keep the list references they are given.
 */
package kd.occ.occba.report.channelaccount;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 途径下账户报表参数
 *
 */
public class ChannelAccountRptParam implements Serializable {

    private static final long serialVersionUID = 100000000000001L;

    /**
     * Must be non-null, because setFixedFilter reads its size without a check. One id produces an
     * "=" filter and several produce an "in" filter.
     */
    private List<Long> settleOrgIdList;
    private List<Long> settleChannelIdList;
    /**
     * A null or empty list makes the handler add a 1 = 0 condition to the im_saloutbill and
     * cas_recbill blocks, so those blocks return no rows.
     */
    private List<Long> settleCustomerIdList;
    /**
     * Primitive field that defaults to 0 when never set, and that 0 is then used as-is in the
     * currencyid filter.
     */
    private long currencyId;
    private Date fromDate;
    /**
     * Exclusive upper bound: the fixed filter uses bizdate < toDate.
     */
    private Date toDate;
    private List<QFilter> headFilters;

    /**
     * When true, the handler adds entry-level show key columns, such as entry id, material and
     * quantity, so the rows are split down to bill entries.
     */
    private boolean showBillDetail;  // 显示单据明细
    /**
     * When true, the handler registers ChannelAccountAddSumRowTransform after the sum rows are
     * added.
     */
    private boolean isOnlyShowRowCount; // 只显示行数

    public List<Long> getSettleOrgIdList() {
        return settleOrgIdList;
    }

    public void setSettleOrgIdList(List<Long> settleOrgIdList) {
        this.settleOrgIdList = settleOrgIdList;
    }

    public List<Long> getSettleChannelIdList() {
        return settleChannelIdList;
    }

    public void setSettleChannelIdList(List<Long> settleChannelIdList) {
        this.settleChannelIdList = settleChannelIdList;
    }

    public List<Long> getSettleCustomerIdList() {
        return settleCustomerIdList;
    }

    public void setSettleCustomerIdList(List<Long> settleCustomerIdList) {
        this.settleCustomerIdList = settleCustomerIdList;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }

    public void setHeadFilters(List<QFilter> headFilters) {
        this.headFilters = headFilters;
    }

    public boolean isShowBillDetail() {
        return showBillDetail;
    }

    public void setShowBillDetail(boolean showBillDetail) {
        this.showBillDetail = showBillDetail;
    }

    public boolean isOnlyShowRowCount() {
        return isOnlyShowRowCount;
    }

    public void setOnlyShowRowCount(boolean isOnlyShowRowCount) {
        this.isOnlyShowRowCount = isOnlyShowRowCount;
    }

}
