/*
 * Adds the balance adjustment bill's save and submit check to the operation: the base plugin
 * registers its validators first, then the adjustment validator is added, and that validator does
 * all the bill-specific checking.
 */
package kd.occ.occba.opplugin.adjustamount;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.adjustamount.validators.AdjustAmountSaveValidator;

/**
 * @Description : 余额调整单保存、提交操作插件
 */
public class AdjustAmountSaveOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AdjustAmountSaveValidator());
    }
}
