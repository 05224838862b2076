/*
 * Checks money use settings so that no other setting with the same bill entity and money account
 * shares a bill type with this one. validate has no operation-key check, so the check runs for
 * every operation this validator is attached to. verifyUniqueData loads the stored settings that
 * match both keys and skips the one whose key equals the current bill's. It intersects bill type
 * ids and collects the numbers of the conflicting settings into one message. An empty string means
 * no conflict, and any non-empty message becomes an error on that bill.
 */
package kd.occ.occba.opplugin.moneyusesetting;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * @Description 资金使用设置保存校验器
 */
public class MoneyUseSettingSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        for (ExtendedDataEntity data : datas) {
            DynamicObject billDynObj = data.getDataEntity();
            String msg = verifyUniqueData(billDynObj);
            if (StringUtils.isNotEmpty(msg)) {
                this.addErrorMessage(data, msg);
            }
        }
    }

    /**
     * 校验资金使用单据、资金账户、单据类型联合唯一：<br/>
     * 同一资金使用单据和资金账户下，其他设置不允许包含相同的单据类型
     * @param billDynObj - 当前单据的动态对象
     * @return 重复时的提示信息，否则为空串
     */
    private String verifyUniqueData(DynamicObject billDynObj) {
        String msg = "";
        String billEntityId = DynamicObjectUtils.getStrPkValue(billDynObj, "billentityid");
        // The filter pairs the bill entity's string key with the money account's long key using
        // and. Only settings matching both are loaded.
        QFilter qFilter = new QFilter("billentityid", "=", billEntityId);
        long moneyAccountId = DynamicObjectUtils.getPkValue(billDynObj, "moneyaccountid");
        qFilter = qFilter.and(new QFilter("moneyaccountid", "=", moneyAccountId));

        DynamicObject[] moneyUseDynObjs = BusinessDataServiceHelper.load(
            "occba_moneyusesetting", String.join(",", "number", "billentityid", "billtypeid",
                "moneyaccountid", "enable"), qFilter.toArray());
        // When no stored setting matches, the empty message is returned and no error is added.
        if (CommonUtils.isNull(moneyUseDynObjs)) {
            return msg;
        }

        // Bill type ids come from the multi-select collection's fbasedataid_id column. A set
        // removes repeats.
        Set<Long> billTypeIdSet = billDynObj.getDynamicObjectCollection("billtypeid").stream().
            map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());

        Set<String> numberSet = new HashSet<>(10);
        for (DynamicObject moneyUseDynObj : moneyUseDynObjs) {
            // Skipping the setting with the same key keeps a stored copy of this very bill from
            // counting as its own duplicate.
            if (DynamicObjectUtils.getPkValue(moneyUseDynObj) != DynamicObjectUtils.getPkValue(billDynObj)) {
                Set<Long> existBillTypeIdSet = moneyUseDynObj.getDynamicObjectCollection("billtypeid").stream().
                        map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
                // Example: the current types are {1,2} and setting S1 has {2,3}, so S1 is added.
                // The set keeps S1 once even if several types overlap.
                for (Long billTypeId : billTypeIdSet) {
                    if (existBillTypeIdSet.contains(billTypeId)) {
                        numberSet.add(moneyUseDynObj.getString("number"));
                    }
                }
            }
        }

        if (numberSet.size() > 0) {
            // Numbers are joined with commas, e.g. "S1,S2". Their order follows the HashSet and is
            // not fixed.
            msg = MessageFormat.format(
                "编码为“{0}”中的资金使用单据、资金账户、单据类型不允许重复配置。",
                    StringUtils.join(numberSet.toArray(), ','));
        }
        return msg;
    }
}
