/*
 * Reverses what audit posted for money income bills. It loads the same field set as the audit
 * plugin and, inside the operation transaction, hands the whole batch to the helper's unaudit
 * path. As the tests show, that path returns balances to zero and adds offsetting flow records
 * instead of deleting the originals.
 */
package kd.occ.occba.opplugin.moneyincome;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.helper.MoneyIncomeHelper;
import kd.occ.occba.common.util.MoneyIncomeUtil;

/**
 * @Description : 收款单反审核操作插件：冲回审核时的入账
 */
public class MoneyIncomeUnAuditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Same key list as the audit plugin, so the reversal sees the fields the posting read.
        e.getFieldKeys().addAll(MoneyIncomeUtil.getMoneyIncomeFieldKeyList());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        MoneyIncomeHelper.batchUpdateRebateAccountListByUnAudit(e.getDataEntities());
    }
}
