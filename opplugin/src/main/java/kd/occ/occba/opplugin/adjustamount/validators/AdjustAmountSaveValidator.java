/*
 * Validates adjustment bills on save and submit by checking their entry rows. For each bill it
 * reads the entry collection, the org key and the bill's own key, then hands them to
 * checkAdjustAccountInfo. An empty entry collection records one error on that bill and skips the
 * row checks. Otherwise each row's customer, account type, currency and channel keys are passed to
 * RebateHelper.checkAdjustAccountExist. The bill key, the org and the bill type number go with
 * each row. Any other operation key leaves the bills unchecked.
 */
package kd.occ.occba.opplugin.adjustamount.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.rebate.RebateHelper;

public class AdjustAmountSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        //保存和提交时，进行校验
        String key = this.getOperateKey();
        // The key match ignores case, so "Save" or "SUBMIT" also triggers the checks; every other
        // operation passes through with no error.
        if("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)){
            for (ExtendedDataEntity data : this.dataEntities) {
                DynamicObject dataEntity = data.getDataEntity();
                //明细信息
                DynamicObjectCollection adjustAccountList = dataEntity.getDynamicObjectCollection("entryentity");
                long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
                //当前单据主键
                long pkValue = DynamicObjectUtils.getPkValue(dataEntity);
                checkAdjustAccountInfo(data,pkValue,orgId, adjustAccountList);
            }
        }

    }

    /**
     * 检查账户信息：至少填写一行，且按客户、账户类型、币别、渠道检查调整账户是否已存在
     * @param data 模型
     * @param pkValue 当前单据主键
     * @param orgId  当前组织主键
     * @param adjustAccountList  调整账户信息集合
     */
    private void checkAdjustAccountInfo(ExtendedDataEntity data,long pkValue, long orgId,DynamicObjectCollection adjustAccountList) {
        // An empty row list records one error on this bill and returns early, so no row is passed
        // to the existence check.
        if (CollectionUtils.isEmpty(adjustAccountList)) {
            this.addErrorMessage(data,ResManager.loadKDString("必须填写一行激励账户信息。", "AdjustAmountSaveValidator_0", "occ-occba-opplugin"));
            return;
        }
        // The bill type number is read once per bill. It is wrapped in a one-element array and
        // passed with every row.
        String billtypenumber = data.getDataEntity().getDynamicObject("billtype").getString("number");
        // Each row is checked on its own. The customer, account type, currency and channel keys
        // are combined with the same bill key, org and bill type for each call.
        for(DynamicObject adjustAccount:adjustAccountList){
            long customerId =DynamicObjectUtils.getPkValue(adjustAccount.getDynamicObject("customer"));
            long accountTypeId =DynamicObjectUtils.getPkValue(adjustAccount.getDynamicObject("accounttype"));
            long currencyId = DynamicObjectUtils.getPkValue(adjustAccount.getDynamicObject("currency"));
            long channelId =DynamicObjectUtils.getPkValue(adjustAccount.getDynamicObject("channel"));

            //检查调整账户是否已存在
            RebateHelper.checkAdjustAccountExist(pkValue,orgId,customerId,accountTypeId,currencyId,channelId,new String[]{billtypenumber});
        }
    }

}
