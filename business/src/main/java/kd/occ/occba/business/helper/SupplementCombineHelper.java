/*
 * Merges two or more supplement pool rows into the first one in the selection.
 * batchCombineSupplementList validates the selection and loads the record rows linked to the
 * pools. It saves backup copies of the pools and records to the bak entities, then merges. The
 * merge sums the quantities into the first pool and re-creates the other pools' records against
 * it. Last, it deletes the other pools and their original records. Validation throws before any
 * write, and backups and record copies are saved before anything is deleted.
 */
package kd.occ.occba.business.helper;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 货补池合并辅助类
 *
 */
public class SupplementCombineHelper {

    /**
     * recordList is loaded once and used both for the backup and for the merge, so both see the
     * records as they stood before any change.
     */
    public static void batchCombineSupplementList(DynamicObject[] billDynObjs) {
        // 先保存快照记录，再执行单据更新操作
        // 仅支持同一货补池账户下，仅支持结算组织、渠道、商品、物料、辅助属性、计量单位一致的货补池数据；
        List<DynamicObject> suppList = DynamicObjectUtils.convertDynamicObjList(billDynObjs);
        checkSupplementBeforeCombine(suppList);
        List<DynamicObject> recordList = getSupplementRecordList(suppList);
        copySupplementAndRecord(suppList, recordList);
        combineReduplicateSuppAndRecord(suppList, recordList);
    }

    /**
     * Quantities are summed over every selected pool, the survivor included: pools with supqty 10
     * and 5, occupyqty 2 and 1, availableqty 8 and 4 leave the survivor at 15, 3 and 12.
     */
    private static void combineReduplicateSuppAndRecord(List<DynamicObject> suppList, List<DynamicObject> recordList) {

        // 合并累计货补数量、占用数量、可用数量
        BigDecimal totalSupqty = BigDecimal.ZERO;
        BigDecimal totalOccupyQty = BigDecimal.ZERO;
        BigDecimal totalAvailableQty = BigDecimal.ZERO;
        for(DynamicObject supp : suppList) {
            totalSupqty = totalSupqty.add(supp.getBigDecimal("supqty"));
            totalOccupyQty = totalOccupyQty.add(supp.getBigDecimal("occupyqty"));
            totalAvailableQty = totalAvailableQty.add(supp.getBigDecimal("availableqty"));
        }
        // The survivor is chosen by list order, so it is the first object of the array passed to
        // batchCombineSupplementList and keeps its own id.
        DynamicObject updateSupp = suppList.get(0);
        updateSupp.set("supqty", totalSupqty);
        updateSupp.set("occupyqty", totalOccupyQty);
        updateSupp.set("availableqty", totalAvailableQty);
        updateSupp.set("lastupdatetime", TimeServiceHelper.now());
        SaveServiceHelper.update(updateSupp);
        // 删除重复余额
        List<Long> deleteSupplementIdList = suppList.stream().map(supp -> DynamicObjectUtils.getPkValue(supp)).collect(Collectors.toList());
        // Long.valueOf makes this remove(Object), so it drops the survivor's id by value rather
        // than removing an element by index.
        deleteSupplementIdList.remove(Long.valueOf(DynamicObjectUtils.getPkValue(updateSupp)));
        // 货补池来源单据ID同步，更新指向存活货补池对象
        List<DynamicObject> deleteRecordList = recordList.stream()
                .filter(record -> DynamicObjectUtils.getPkValue(record, "supplement") != DynamicObjectUtils.getPkValue(updateSupp)).collect(Collectors.toList());
        // The copies are saved before the originals are deleted below, so the record history is
        // never left without rows.
        synchronousRecordToSupplement(updateSupp, deleteRecordList);
        List<Long> deleteRecordIdList = deleteRecordList.stream().map(record -> DynamicObjectUtils.getPkValue(record)).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(deleteSupplementIdList)) {
            QFilter deleteFilter = new QFilter("id", "in", deleteSupplementIdList);
            DeleteServiceHelper.delete("occba_supplement", deleteFilter.toArray());
        }
        if (CollectionUtils.isNotEmpty(deleteRecordIdList)) {
            QFilter recordFilter = new QFilter("id", "in", deleteRecordIdList);
            DeleteServiceHelper.delete("occba_suprecord", recordFilter.toArray());
        }
    }

    /**
     * 存活货补记录、删除货补关联记录同步
     * @param updateSupp : 存活货补池
     * @param deleteRecordList : 删除货补记录集合
     */
    private static void synchronousRecordToSupplement(DynamicObject updateSupp, List<DynamicObject> deleteRecordList) {

        // No save is issued when only the survivor had records.
        if (CollectionUtils.isEmpty(deleteRecordList)) {
            return;
        }
        List<DynamicObject> synchronousRecordList = new ArrayList<>(deleteRecordList.size());
        for(DynamicObject record : deleteRecordList) {
            DynamicObject copyRecord = new DynamicObject(record.getDynamicObjectType());
            DynamicObjectUtils.copyPropertiesWithOutId(copyRecord, record);
            copyRecord.set("mark", "货补池合并");
            copyRecord.set("supplement", updateSupp);
            synchronousRecordList.add(copyRecord);
        }
        SaveServiceHelper.save(synchronousRecordList.toArray(new DynamicObject[0]));
    }

    /**
     * Writes one occba_supplement_bak row per selected pool, linked by the pool's number string
     * rather than by a reference, with the quantities as they were before the merge, then backs up
     * the records.
     */
    private static void copySupplementAndRecord(List<DynamicObject> suppList, List<DynamicObject> recordList) {

        List<DynamicObject> copyList = new ArrayList<>(suppList.size());
        for(DynamicObject supp : suppList) {
            DynamicObject copySupp = BusinessDataServiceHelper.newDynamicObject("occba_supplement_bak");
            copySupp.set("linkedsupplement", supp.getString("number"));
            copySupp.set("org", supp.getDynamicObject("org"));
            copySupp.set("item", supp.getDynamicObject("item"));
            copySupp.set("auxpty", supp.getDynamicObject("auxpty"));
            // 计量单位
            copySupp.set("unitid", supp.getDynamicObject("unitid"));
            copySupp.set("supqty", supp.getBigDecimal("supqty"));
            copySupp.set("channel", supp.getDynamicObject("channel"));

            copySupp.set("material", supp.getDynamicObject("material"));
            copySupp.set("occupyqty", supp.getBigDecimal("occupyqty"));
            copySupp.set("availableqty", supp.getBigDecimal("availableqty"));

            copySupp.set("rebateaccount", supp.getDynamicObject("rebateaccount"));
            copySupp.set("lastupdatetime", supp.getDate("lastupdatetime"));
            copyList.add(copySupp);
        }
        if (CollectionUtils.isNotEmpty(copyList)) {
            SaveServiceHelper.save(copyList.toArray(new DynamicObject[0]));
        }

        copySupplementRecordList(recordList);
    }

    /**
     * Each record backup is linked by the number of the pool it referenced and copies the
     * dimension fields, the three quantities, the source bill and the creator and creation date.
     */
    private static void copySupplementRecordList(List<DynamicObject> recordList) {

        if (CollectionUtils.isNotEmpty(recordList)) {
            List<DynamicObject> copyRecordList = new ArrayList<>(recordList.size());
            for(DynamicObject record : recordList) {
                DynamicObject copyRecord = BusinessDataServiceHelper.newDynamicObject("occba_suprecord_bak");
                copyRecord.set("linkedsupplement", DynamicObjectUtils.getString(record.getDynamicObject("supplement"), "number"));
                copyRecord.set("channel", record.getDynamicObject("channel"));
                copyRecord.set("org", record.getDynamicObject("org"));
                copyRecord.set("item", record.getDynamicObject("item"));
                copyRecord.set("material", record.getDynamicObject("material"));
                copyRecord.set("auxpty", record.getDynamicObject("auxpty"));
                copyRecord.set("unit", record.getDynamicObject("unit"));
                copyRecord.set("beforeqty", record.getBigDecimal("beforeqty"));
                copyRecord.set("afterqty", record.getBigDecimal("afterqty"));
                copyRecord.set("updateqty", record.getBigDecimal("updateqty"));
                copyRecord.set("sourcebillno", record.getString("sourcebillno"));
                copyRecord.set("sourcebillentity", record.getDynamicObject("sourcebillentity"));
                copyRecord.set("creater", record.getDynamicObject("creater"));
                copyRecord.set("createdate", record.getDate("createdate"));
                copyRecordList.add(copyRecord);
            }
            SaveServiceHelper.save(copyRecordList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Loads every occba_suprecord row whose supplement is among the selected pools; the field list
     * covers what the backup and the merge copy read.
     */
    private static List<DynamicObject> getSupplementRecordList(List<DynamicObject> supplementList) {
        List<Long> supplementIdList = supplementList.stream().map(supp -> DynamicObjectUtils.getPkValue(supp)).collect(Collectors.toList());
        QFilter filter = new QFilter("supplement","in", supplementIdList);
        DynamicObject[] recordList = BusinessDataServiceHelper.load("occba_suprecord", "id,supplement,sourcebillentity,sourcebillno,creater,createdate,updatetype,channel,org,item,material,unit,beforeqty,afterqty,updateqty,auxpty,mark", filter.toArray());
        return DynamicObjectUtils.convertDynamicObjList(recordList);
    }

    /**
     * Throws for fewer than two pools, for any pool whose rebate account, org, channel, item, aux
     * property, material or unit id differs from the first pool's, and for pools used in an
     * adjustment bill not in status C.
     */
    private static void checkSupplementBeforeCombine(List<DynamicObject> suppList) {
        if (CollectionUtils.isEmpty(suppList) || suppList.size() < 2) {
            throw new KDBizException("请先选择需要合并的货补池数据。");
        }
        // 仅支持同一货补池账户下，仅支持结算组织、渠道、商品、物料、辅助属性以及计量单位一致的货补池数据；
        DynamicObject supplement = suppList.get(0);
        long orgId = DynamicObjectUtils.getPkValue(supplement, "org");
        long itemId = DynamicObjectUtils.getPkValue(supplement, "item");
        long unitId = DynamicObjectUtils.getPkValue(supplement, "unitid");
        long auxptyId = DynamicObjectUtils.getPkValue(supplement, "auxpty");
        long channelId = DynamicObjectUtils.getPkValue(supplement, "channel");
        long materialId = DynamicObjectUtils.getPkValue(supplement, "material");
        long rebateAccountId = DynamicObjectUtils.getPkValue(supplement, "rebateaccount");
        // The first pool is compared with itself too; that comparison always matches.
        for(DynamicObject checkSupp : suppList) {
            if (DynamicObjectUtils.getPkValue(checkSupp, "rebateaccount") != rebateAccountId
                   || DynamicObjectUtils.getPkValue(checkSupp, "org") != orgId
                    || DynamicObjectUtils.getPkValue(checkSupp, "channel") != channelId
                    || DynamicObjectUtils.getPkValue(checkSupp, "item") != itemId
                    || DynamicObjectUtils.getPkValue(checkSupp, "auxpty") != auxptyId
                    || DynamicObjectUtils.getPkValue(checkSupp, "material") != materialId
                    || DynamicObjectUtils.getPkValue(checkSupp, "unitid")  != unitId) {
                throw new KDBizException("只允许合并同一资金池下，结算组织、渠道、商品、物料、辅助属性以及计量单位一致的货补池数据。");
            }
        }
        // 检测到货补池存在于未审核的调整单中，阻止合并提示。
        List<Long> suppIdList = suppList.stream().map(supp -> DynamicObjectUtils.getPkValue(supp)).collect(Collectors.toList());
        // The filter reaches into the adjustment bill's entries through the
        // "entryentity.itemsupplement" path, so one matching entry is enough to load its bill.
        QFilter filter = new QFilter(String.join(".", "entryentity","itemsupplement"),"in", suppIdList);
        filter.and("billstatus", "!=", "C");
        DynamicObject[] adjustBillList = BusinessDataServiceHelper.load("occba_suppadjust",
                String.join(",", "billno", "entryentity", String.join(".", "entryentity","itemsupplement")), filter.toArray());
        if (adjustBillList != null && adjustBillList.length > 0) {
            List<String> billNoList = DynamicObjectUtils.convertDynamicObjList(adjustBillList).stream()
                    .map(billObj -> DynamicObjectUtils.getString(billObj, "billno")).collect(Collectors.toList());
            // The bill numbers are joined with commas into the message, so bills A1 and A2 appear
            // as "A1,A2".
            throw new KDBizException(MessageFormat.format("该账户存在于保存、提交状态的调整单，不能合并，对应单据编码为{0}。", StringUtils.join(billNoList, ",")));
        }
    }
}
