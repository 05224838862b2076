/*
 * Merges several goods supplement pools into one inside the operation transaction. The listed
 * fields are loaded first because the helper checks that the pools match, backs them up and sums
 * their quantities. The combine tests show that the first pool is kept with summed quantities and
 * the others' records are repointed to it. They also show that nothing is backed up or merged when
 * a check fails.
 */
package kd.occ.occba.opplugin.supplement;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.helper.SupplementCombineHelper;

/**
 * @Description : 货补池合并操作插件
 */
public class SupplementCombineOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 合并校验、备份与合并读取的字段
        List<String> cols = e.getFieldKeys();
        cols.add("number");
        cols.add("org");
        cols.add("channel");
        cols.add("item");
        cols.add("material");
        cols.add("auxpty");
        cols.add("unitid");
        cols.add("rebateaccount");
        cols.add("supqty");
        cols.add("occupyqty");
        cols.add("availableqty");
        cols.add("lastupdatetime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Bill order matters here: the first data entity is the pool that survives the merge.
        SupplementCombineHelper.batchCombineSupplementList(e.getDataEntities());
    }
}
