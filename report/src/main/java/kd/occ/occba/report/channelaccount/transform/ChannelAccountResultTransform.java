/*
 * Sorts the final report data by settleorgid and balancecustomerid descending, then by any other
 * sum key columns ascending, then by linetype, bizdate and srcbillno ascending.
 */
package kd.occ.occba.report.channelaccount.transform;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;

/**
 * 途径下账户报表结果数据转换类
 *
 */
public class ChannelAccountResultTransform implements IDataTransform {

    /**
     * Captured when ChannelAccountRptHandle builds this transform, after setupCtx has added
     * settleorgid and balancecustomerid.
     */
    private Set<String> sumKeyCols;

    public ChannelAccountResultTransform(ReportDataCtx ctx) {
        this.sumKeyCols = ctx.getSumKeyCols();
    }

    @Override
    public DataSet doTransform(DataSet srcData) {

        List<String> orderByFields = new LinkedList<>();

        // 结算组织、抵账客户降序
        orderByFields.add(String.join(" ", "settleorgid", "desc"));
        orderByFields.add(String.join(" ", "balancecustomerid", "desc"));

        // The order of the extra keys follows the set's iteration order.
        for (String key : sumKeyCols) {
            // Skips the two keys already placed first, so they are not sorted a second time in
            // ascending order.
            if (!"settleorgid".equals(key) && !"balancecustomerid".equals(key)) {
                orderByFields.add(key + " asc");
            }
        }

        orderByFields.add(String.join(" ", "linetype", "asc"));
        orderByFields.add(String.join(" ", "bizdate", "asc"));
        orderByFields.add(String.join(" ", "srcbillno", "asc"));

        return srcData.orderBy(orderByFields.toArray(new String[0]));
    }

}
