/*
 * Rewrites each row of the merged channel-account dataset through a column-mapping function built
 * from that dataset's own row metadata.
 */
package kd.occ.occba.report.channelaccount.transform;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.occ.occba.report.channelaccount.transform.func.ChannelAccountColumnMapFunc;

/**
 * 途径下账户报表合并后转换类
 *
 */
public class ChannelAccountAfterUnionTransform implements IDataXTransform {

    /**
     * The mapper is built from the incoming dataset's row metadata on each call, then applied to
     * every row of that same dataset.
     */
    @Override
    public DataSetX doTransform(DataSetX srcData) {
        //重新映射联合查询后字段
        return srcData.map(new ChannelAccountColumnMapFunc(srcData.getRowMeta()));
    }

}
