/*
 * Checks item supplement pool adjustment bills on save and submit, and does nothing for other
 * operation keys. For each bill it first compares settlement orgs according to the adjust type,
 * then checks the entry rows. Type A compares each row's itemsupplement org with the header org,
 * and type B compares the header account's org. Other types skip the org check. Afterwards an
 * empty entry list adds an error, and the rows are then passed to
 * ItemSupplementPoolHelper.checkDetailExist.
 */
package kd.occ.occba.opplugin.itemsupadjust.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.itemsupplement.ItemSupplementPoolHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 货补池调整单校验器
 */
public class ItemSupplementValidator extends AbstractValidator {

    @Override
    public void validate() {
        String key = this.getOperateKey();
        //保存和提交时调用
        if("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)) {
            for (ExtendedDataEntity data : this.dataEntities) {
                DynamicObject dataEntity = data.getDataEntity();
                checkDataValue(data, dataEntity);
                DynamicObjectCollection detailList = dataEntity.getDynamicObjectCollection("entryentity");
                long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
                long pkValue = DynamicObjectUtils.getPkValue(dataEntity);
                checkAdjustExist(data,pkValue, orgId,detailList);
            }
        }
    }

    /**
     * 针对不同的调整类型，校验不同数据来源的结算组织是否与单据的结算组织一致
     * @param data  模型对象
     * @param dataEntity 当前数据
     */
    private void checkDataValue(ExtendedDataEntity data,DynamicObject dataEntity){
        // adjusttype is matched against "A" and "B" ignoring case. Any other value, including an
        // empty one, skips the org comparison.
        String adjustType = dataEntity.getString("adjusttype");
        long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
        //按分录校验
        if("A".equalsIgnoreCase(adjustType)){
            DynamicObjectCollection detailList = dataEntity.getDynamicObjectCollection("entryentity");
            for(DynamicObject detail : detailList){
                //货补账户的结算组织
                long accountOrgId =  DynamicObjectUtils.getPkValue(detail.getDynamicObject("itemsupplement"),"org");
                if(orgId != accountOrgId){
                    this.addErrorMessage(data, String.format("第%d行：货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。", detail.getInt("seq")));
                }
            }
        }else if("B".equalsIgnoreCase(adjustType)){
            //按表头资金池校验
            long accountOrgId =  DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("account"),"org");
            // Type B has a single comparison against the header account, so it yields at most one
            // message per bill.
            if(orgId != accountOrgId){
                this.addErrorMessage(data, "货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。");
            }
        }
    }

    /**
     * 检查分录信息
     * @param data 单据数据
     * @param pkValue 单据主键
     * @param orgId   组织主键
     * @param detailList  分录信息
     */
    private void checkAdjustExist(ExtendedDataEntity data, long pkValue, long orgId, DynamicObjectCollection detailList) {
        //检查单据的合法性
        if (CollectionUtils.isEmpty(detailList)) {
            this.addErrorMessage(data, "请至少填写一条货补信息。");
        }
        // This runs even after the empty-rows error, because that branch does not return.
        ItemSupplementPoolHelper.checkDetailExist(detailList);
    }
}
