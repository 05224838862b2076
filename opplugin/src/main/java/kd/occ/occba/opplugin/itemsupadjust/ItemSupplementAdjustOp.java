/*
 * Operation plugin for item supplement pool adjustment bills. After the base validators it
 * registers ItemSupplementValidator. It also adds the header and entry fields that the validator
 * reads to the properties loaded for the operation.
 */
package kd.occ.occba.opplugin.itemsupadjust;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.itemsupadjust.validators.ItemSupplementValidator;

/**
 * @Description : 货补池调整单操作插件
 */
public class ItemSupplementAdjustOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        super.onAddValidators(e);
        e.addValidator(new ItemSupplementValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Each key added here is a field that ItemSupplementValidator reads: header org, account
        // and adjusttype, and entry itemsupplement and seq.
        List<String> cols = e.getFieldKeys();
        cols.add("org");
        cols.add("account");
        cols.add("adjusttype");
        cols.add("entryentity");
        cols.add("entryentity.itemsupplement");
        cols.add("entryentity.seq");
    }
}
