/*
 * Adds the money use setting validator to the save operation after the base plugin's validators;
 * that validator rejects a setting whose bill entity, money account and bill type repeat an
 * existing one.
 */
package kd.occ.occba.opplugin.moneyusesetting;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * @Description : 资金使用设置保存操作插件
 */
public class MoneyUseSettingSaveOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new MoneyUseSettingSaveValidator());
    }
}
