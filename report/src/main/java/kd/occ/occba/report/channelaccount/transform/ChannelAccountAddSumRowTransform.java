/*
 * Report transform applied after the engine adds sum rows. It drops every row whose linetype marks
 * a detail line and passes the rest through unchanged, so only the engine's total rows reach the
 * report.
 */
package kd.occ.occba.report.channelaccount.transform;

import kd.bos.algox.DataSetX;
import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * 渠道账户报表加合计行后转换类：只显示合计行时，去掉明细行，
 * 只留引擎按汇总维度（sumKeyCols4Count）加上的合计行
 *
 */
public class ChannelAccountAddSumRowTransform implements IDataXTransform {

    /**
     * 明细行的行类型
     */
    private static final String LINETYPE_DETAIL = "1";

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // The index is resolved once from the row meta, not per row.
        int lineTypeIndex = srcData.getRowMeta().getFieldIndex("linetype");
        return srcData.filter(new FilterFunction() {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean test(RowX row) {
                // Rows with any other linetype, including null, are kept.
                return !LINETYPE_DETAIL.equals(row.getString(lineTypeIndex));
            }
        });
    }

}
