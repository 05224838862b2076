/*
 * Adjusts each row of the channel account report in place: it negates the change amount when the
 * change type flag is "1", then writes the pre-change balance as the post-change balance minus
 * that signed change amount. Column positions are resolved by name once, in the constructor, and
 * reused for every row. The result row meta is the input meta, so no columns are added or removed.
 */
package kd.occ.occba.report.channelaccount.transform.func;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.util.TransformUtil;

/**
 * @Description 渠道账户报表列模式转换：按变更金额类型调整变更金额，并计算变更前账户余额
 */
public class ChannelAccountColumnMapFunc extends MapFunction{

    private static final long serialVersionUID = 100000009999L;
    /**
     * Used both to resolve column positions and as the result meta, so map writes only into
     * columns that already exist.
     */
    private RowMeta rowMeta;
    private Map<String, Integer> indexs;

    public ChannelAccountColumnMapFunc(RowMeta rowMeta) {
        super();
        this.rowMeta = rowMeta;
        // rowMeta must be assigned before this call because buildIndexs reads it.
        this.indexs = buildIndexs();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }

    @Override
    public RowX map(RowX rowX) {
        // 变更前账户余额=变更后账户余额-本次变更金额
        BigDecimal payableAmount = rowX.getBigDecimal(indexs.get("payableamount"));
        int paymentAmountIndex = indexs.get("paymentamount");
        BigDecimal paymentAmount = rowX.getBigDecimal(paymentAmountIndex);

        String paymentAmountType = rowX.getString(indexs.get("paymentamounttype"));

        // Example: post-change balance 100 and change 30 with type "1" gives change -30 and
        // pre-change balance 100-(-30)=130; any other type keeps 30 and gives 70.
        if("1".equals(paymentAmountType)){
            // 变更方式：扣减-变动后的账户余额=变动前的账户余额-变动金额
            paymentAmount = paymentAmount.negate();
            rowX.set(paymentAmountIndex,paymentAmount);
        }
        // Both amounts must be present, because the subtraction is done on payableAmount directly.
        rowX.set(indexs.get("balanceamount"), payableAmount.subtract(paymentAmount));
        return rowX;
    }

    /**
     * 构造index
     */
    private Map<String, Integer> buildIndexs() {
        List<String> columns = new ArrayList<>(5);
        // 渠道ID（仅隐藏字段）
        columns.add("balancechannelid");
        // 会员ID（仅隐藏字段）
        columns.add("balancecustomerid");
        // 变更后账户余额
        columns.add("payableamount");
        // 变更金额
        columns.add("paymentamount");

        // 变更金额类型（仅隐藏字段）
        columns.add("paymentamounttype");
        // 变更前账户余额
        columns.add("balanceamount");

        // map reads only payableamount, paymentamount, paymentamounttype and balanceamount from
        // the returned map; the two id columns are registered here but are not read by map.
        return TransformUtil.buildIndexs(rowMeta,columns);
    }
}
