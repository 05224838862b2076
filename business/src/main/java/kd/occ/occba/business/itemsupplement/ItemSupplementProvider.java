/*
 * Maintains goods-supplement pool records (entity occba_supplement), each identified by org,
 * channel, item, material, auxiliary property, unit and rebate account, and writes an
 * occba_suprecord row for each quantity change. Parameter lists become one OR filter, and loaded
 * pools are matched back to parameters by comparing param.getKey() with the string getGroupKey
 * builds. insertItemSupplementList creates pools, reimbursement adds to existing pools or creates
 * missing ones, and updateItemSupplementList applies occupy, release, reduce and adjust changes
 * through updateSupplementItemQty. The check and lookup methods serve adjustment bills and
 * single-pool reads, and they report failures as KDBizException.
 */
package kd.occ.occba.business.itemsupplement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.entity.itemsup.ItemSupplement;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.common.enums.ItemSupUpdateTypeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 货补池数据操作类
 */
public class ItemSupplementProvider {

    /**
     * 获取货补池数据
     *
     * @param itemSuppParamList
     * @return
     */
    public static DynamicObject[] queryItemSupplementInfoList(List<ItemSuppParam> itemSuppParamList) {

        // An empty or null list returns null rather than an empty array, so
        // getExistSupplementInfoMap and updateItemSupplementList test for null before use.
        if (CollectionUtils.isEmpty(itemSuppParamList)) {
            return null;
        }

        // 按渠道（客户）+销售组织+商品+物料+辅助属性+单位+费用账维度过滤
        QFilter filters = buildQueryItemSupplementFilter(itemSuppParamList);

        // The update paths read supqty, occupyqty and all seven dimension fields from these loaded
        // objects, so this field list has to keep them.
        return BusinessDataServiceHelper.load("occba_supplement", "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,rebateaccount", filters.toArray());
    }

    /**
     * 调整账户存在判断,主要从单据的角度来判断
     *
     * @param pkValue 主键
     * @param orgId 组织编号
     * @param channelId 渠道编号
     * @param itemId 商品
     * @param materialId 物料
     * @param auxptyId 辅助属性
     * @param unitId 单位
     */
    public static void checkAdjustAccountExist(long pkValue, long orgId, long channelId, long itemId, long materialId, long auxptyId, long unitId) {

        // Matches any adjustment bill whose header org and one entry row share all six dimensions
        // with the given values; rebate account plays no part in this check.
        QFilter filter = new QFilter(String.join(".", "entryentity", "customer"), "=", channelId);
        filter.and(new QFilter("org", "=", orgId));
        filter.and(new QFilter(String.join(".", "entryentity", "item"), "=", itemId));
        filter.and(new QFilter(String.join(".", "entryentity", "material"), "=", materialId));
        filter.and(new QFilter(String.join(".", "entryentity", "auxpty"), "=", auxptyId));
        filter.and(new QFilter(String.join(".", "entryentity", "unit"), "=", unitId));
        // Excluding pkValue lets the bill being saved pass its own check. Example: saving bill 500
        // while bill 480 holds the same customer and item throws; if only bill 500 holds them,
        // nothing is found.
        filter.and(new QFilter("id", "!=", pkValue));
        // 如果查询到数据，则不允许再次点击生成
        DynamicObject adjustBill = ORM.create().queryOne("occba_suppadjust", filter.toArray());
        if (adjustBill != null) {
            // 获取调整单已存在的调整账户明细
            DynamicObjectCollection adjustAccounts = adjustBill.getDynamicObjectCollection("entryentity");
            // The names in the message are read from the bill's org and from its first entry row.
            DynamicObject adjustInfo = adjustAccounts.get(0);
            StringBuilder error = new StringBuilder();
        	String name=DynamicObjectUtils.getString(adjustBill.getDynamicObject("org"), "name");
        	// Each dimension is appended only when its name is non-empty, so an unset reference
        	// just drops that part of the message.
        	if(StringUtils.isNotEmpty(name)) {
        		error.append("组织为【").append(name).append("】，");
        	}
        	name=DynamicObjectUtils.getString(adjustInfo.getDynamicObject("customer"), "name");
        	if(StringUtils.isNotEmpty(name)) {
        		error.append("渠道为【").append(name).append("】，");
        	}
        	name=DynamicObjectUtils.getString(adjustInfo.getDynamicObject("item"), "name");
        	if(StringUtils.isNotEmpty(name)) {
        		error.append("商品为【").append(name).append("】，");
        	}
        	name=DynamicObjectUtils.getString(adjustInfo.getDynamicObject("material"), "name");
        	if(StringUtils.isNotEmpty(name)) {
        		error.append("物料为【").append(name).append("】，");
        	}
        	name=DynamicObjectUtils.getString(adjustInfo.getDynamicObject("auxpty"), "name");
        	if(StringUtils.isNotEmpty(name)) {
        		error.append("辅助属性为【").append(name).append("】，");
        	}
        	name=DynamicObjectUtils.getString(adjustInfo.getDynamicObject("unit"), "name");
        	if(StringUtils.isNotEmpty(name)) {
        		error.append("计量单位为【").append(name).append("】，");
        	}
            // The closing sentence follows the last full-width comma, and throwing KDBizException
            // aborts the caller's operation.
            error.append("的货补信息已存在于提交状态的调整单中，不允许重复调整。");
            throw new KDBizException(error.toString());
        }
    }

    /**
     * 根据组织+渠道+商品+物料+辅助属性+单位+费用账查询货补池信息
     *
     * @param itemSuppParamList
     * @return
     */
    public static List<ItemSupplement> getItemSupplementInfoList(List<ItemSuppParam> itemSuppParamList) {
        // A null or empty input yields an empty list, not null, because
        // buildItemSupplementInfoList turns the null array into an empty list.
        DynamicObject[] supList = queryItemSupplementInfoList(itemSuppParamList);
        return buildItemSupplementInfoList(supList);
    }

    /**
     * 返款
     *
     * @param itemSuppParamList
     */
    public static void reimbursement(List<ItemSuppParam> itemSuppParamList, ItemSupUpdateTypeEnum itemSupUpdateType) {
        if (CollectionUtils.isEmpty(itemSuppParamList)) {
            return;
        }

        // size only sets the starting capacity of the three work lists; grouping below can leave
        // fewer entries.
        int size = itemSuppParamList.size();
        // 按货补池维度对参数分组,获取本次返款涉及的货补池分组
        Map<String, List<ItemSuppParam>> paramMap = itemSuppParamList.stream().collect(Collectors.groupingBy(ItemSuppParam::getKey));
        // 获取存量货补池
        Map<String, DynamicObject> existSupplementMap = getExistSupplementInfoMap(itemSuppParamList);

        // 需要更新的货补池记录
        List<DynamicObject> updateSuppList = new ArrayList<DynamicObject>(size);
        // 需要新增的货补池记录
        List<DynamicObject> addSuppList = new ArrayList<DynamicObject>(size);
        // 货补调整记录
        List<DynamicObject> itemSupRecordList = new ArrayList<DynamicObject>(size);

        // Each group holds all parameters that share one pool key, so a pool is changed once even
        // when several source lines refund into it.
        for (Map.Entry<String, List<ItemSuppParam>> inParam : paramMap.entrySet()) {
            // The first parameter supplies the dimensions if the pool has to be created; the rest
            // of the group shares the same key.
            ItemSuppParam updateParam = inParam.getValue().get(0);
            // Example: parameters of 20 and 5 in one group give totalQty 25.
            BigDecimal totalQty = inParam.getValue().stream().map(ItemSuppParam::getUpdateQty).reduce(BigDecimal.ZERO, BigDecimal::add);

            // A hit needs param.getKey() to equal the getGroupKey string of a loaded record; any
            // difference sends the group to the create branch.
            DynamicObject suppInfo = existSupplementMap.get(inParam.getKey());
            // 初始货补数量，同一分组内逐条累加
            BigDecimal beforeSupQty = BigDecimal.ZERO;
            // A new pool starts with supqty and availableqty equal to totalQty, and beforeSupQty
            // stays zero, so its first record reads 0 before.
            if (suppInfo == null) {// 不存在货补池信息，则创建货补池信息
                suppInfo = buildNewItemSupplement(updateParam, totalQty);
                addSuppList.add(suppInfo);
            } else {// 存在货补池信息，则累加货补池余额
                // Continuing the example with supqty 100 and occupyqty 30: supqty becomes 125 and
                // availableqty 95, while occupyqty is left unchanged.
                beforeSupQty = suppInfo.getBigDecimal("supqty");
                BigDecimal beforeOccupyQty = suppInfo.getBigDecimal("occupyqty");// 返款操作仅追加余额，不影响占用余额
                suppInfo.set("supqty", beforeSupQty.add(totalQty));
                suppInfo.set("availableqty", suppInfo.getBigDecimal("supqty").subtract(beforeOccupyQty));
                suppInfo.set("lastupdatetime", TimeServiceHelper.now());
                updateSuppList.add(suppInfo);
            }

            // 货补调整记录渲染信息
            long itemSupId = DynamicObjectUtils.getPkValue(suppInfo);

            // The pool id is known even for unsaved new pools because buildNewItemSupplement
            // assigns it up front. One record is written per parameter, with beforeqty and
            // afterqty chained through a running total: in the example the records read 100 to
            // 120, then 120 to 125, so the last afterqty equals the pool's new supqty.
            for (ItemSuppParam itemSuppParam : inParam.getValue()) {
                DynamicObject itemSupRecord = buildItemSupRecord(itemSuppParam, itemSupUpdateType);
                itemSupRecord.set("supplement", itemSupId);
                itemSupRecord.set("beforeqty", beforeSupQty);
                itemSupRecord.set("updateqty", itemSuppParam.getUpdateQty());
                beforeSupQty = beforeSupQty.add(itemSuppParam.getUpdateQty());
                itemSupRecord.set("afterqty", beforeSupQty);

                itemSupRecordList.add(itemSupRecord);
            }

        }

        // New pools are saved before updated ones and before the records that point to them by id.
        SaveServiceHelper.save(addSuppList.toArray(new DynamicObject[] {}));
        SaveServiceHelper.update(updateSuppList.toArray(new DynamicObject[] {}));
        SaveServiceHelper.save(itemSupRecordList.toArray(new DynamicObject[] {}));
    }

    /**
     * 查询已存在的货补池信息
     *
     * @param itemSuppParamList 货补参数列表
     * @return 货补池信息列表
     */
    public static Map<String, DynamicObject> getExistSupplementInfoMap(List<ItemSuppParam> itemSuppParamList) {
        // Returns an empty map when nothing matches, including an empty input for which the query
        // returns null.
        DynamicObject[] querySuppList = queryItemSupplementInfoList(itemSuppParamList);
        if (querySuppList == null || querySuppList.length == 0) {
            return new HashMap<>(0);
        }
        List<DynamicObject> suppInfoList = DynamicObjectUtils.convertDynamicObjList(querySuppList);
        // When two loaded records give the same key, the first is kept and the other is left out
        // of the map.
        return suppInfoList.stream().collect(Collectors.toMap(a -> getGroupKey(a), a -> a, (k1, k2) -> k1));
    }

    /**
     * 保存货补池信息
     *
     * @param itemSuppParamList 货补参数列表
     */
    public static void insertItemSupplementList(List<ItemSuppParam> itemSuppParamList, ItemSupUpdateTypeEnum itemSupUpdateTypeEnum) {
        // Empty input does nothing; otherwise every parameter becomes a new pool, with no lookup
        // of existing pools for the same dimensions.
        if (CollectionUtils.isEmpty(itemSuppParamList)) {
            return;
        }
        saveItemSupplementInfoList(itemSuppParamList, itemSupUpdateTypeEnum);
    }

    /**
     * 更新货补池信息
     *
     * @param itemSuppParamList 货补参数列表
     * @param itemSupUpdateTypeEnum 更新操作
     */
    public static void updateItemSupplementList(List<ItemSuppParam> itemSuppParamList, ItemSupUpdateTypeEnum itemSupUpdateTypeEnum) {
        if (CollectionUtils.isEmpty(itemSuppParamList)) {
            return;
        }

        // Fails outright only when no parameter has a pool; partial misses are collected below and
        // reported together.
        DynamicObject[] supList = queryItemSupplementInfoList(itemSuppParamList);
        if (supList == null || supList.length == 0) {
            throw new KDBizException("接口调用失败，原因是：货补池数据均不存在。");
        }
        List<DynamicObject> supInfoList = Arrays.asList(supList);
        // supMap holds the loaded objects themselves, so several parameters with one key keep
        // changing the same object, each starting from the previous result.
        Map<String, DynamicObject> supMap = supInfoList.stream().collect(Collectors.toMap(a -> getGroupKey(a), a -> a, (k1, k2) -> k1));
        // 找到不存在的记录
        List<ItemSuppParam> notExistList = new ArrayList<ItemSuppParam>(3);
        List<DynamicObject> supRecordList = new ArrayList<DynamicObject>(itemSuppParamList.size());
        // 存在的记录，更新金额并记录操作
        for (ItemSuppParam param : itemSuppParamList) {
            // Uses the same key contract as reimbursement: param.getKey() must equal getGroupKey
            // of the loaded record.
            DynamicObject itemSup = supMap.get(param.getKey());
            if (itemSup == null) {
                notExistList.add(param);
                continue;
            }

            // 存在的记录，生成操作记录
            DynamicObject itemSupRecord = buildItemSupRecord(param, itemSupUpdateTypeEnum);
            // beforeqty is taken before updateSupplementItemQty changes the pool and afterqty
            // after it; occupy and release leave supqty unchanged, so both show the same number
            // for them.
            itemSupRecord.set("supplement", DynamicObjectUtils.getPkValue(itemSup));
            itemSupRecord.set("beforeqty", itemSup.getBigDecimal("supqty"));
            // 更新金额
            updateSupplementItemQty(itemSup, param, itemSupUpdateTypeEnum);
            // 可用余额校验
            if (itemSup.getBigDecimal("availableqty").compareTo(BigDecimal.ZERO) < 0) {
                // The first pool that goes negative throws before anything is saved, rejecting the
                // whole batch. Example: availableqty 10 with an orderoccupy of 15 ends at -5 and
                // stops here.
                throw new KDBizException(buildItemSupErrorMsg(itemSup));
            }
            // For orderrelease this is already the negated quantity, because
            // updateSupplementItemQty flips the sign on the parameter itself.
            itemSupRecord.set("updateqty", param.getUpdateQty());
            itemSup.set("lastupdatetime", TimeServiceHelper.now());
            itemSupRecord.set("afterqty", itemSup.getBigDecimal("supqty"));
            supRecordList.add(itemSupRecord);

            supMap.put(param.getKey(), itemSup);
        }
        // Missing pools are reported only after the existing ones are processed in memory; the
        // throw comes before the saves, so no pool is written when any parameter lacks one.
        if (CollectionUtils.isNotEmpty(notExistList)) {
            throw new KDBizException(getCheckErrorMessageList(notExistList));
        }

        // Every loaded pool in supMap is written back, including any that no parameter touched.
        if (supMap != null && supMap.size() > 0) {
            List<DynamicObject> updateSupList = new ArrayList<DynamicObject>(supMap.values());
            SaveServiceHelper.update(updateSupList.toArray(new DynamicObject[updateSupList.size()]));
        }
        // Records are saved after the pools; each holds beforeqty, the signed updateqty and
        // afterqty, all measured on supqty.
        SaveServiceHelper.save(supRecordList.toArray(new DynamicObject[] {}));
    }

    /**
     * 按操作类型更新货补池数量
     */
    public static void updateSupplementItemQty(DynamicObject itemSup, ItemSuppParam param, ItemSupUpdateTypeEnum itemSupUpdateTypeEnum) {
        // Each branch keeps availableqty equal to supqty minus occupyqty, and an update type
        // outside these five leaves the pool unchanged. Example for balanceadjust: supqty 100,
        // occupyqty 30 and an adjustment of 20 give supqty 120 and availableqty 90.
        if (ItemSupUpdateTypeEnum.balanceadjust == itemSupUpdateTypeEnum) {// 余额调整
            itemSup.set("supqty", itemSup.getBigDecimal("supqty").add(param.getUpdateQty()));
            itemSup.set("availableqty", itemSup.getBigDecimal("supqty").subtract(itemSup.getBigDecimal("occupyqty")));
        } else if (ItemSupUpdateTypeEnum.orderoccupy == itemSupUpdateTypeEnum) {// 订单提交占用
            // Example: occupying 15 on supqty 100 and occupyqty 30 gives occupyqty 45 and
            // availableqty 55.
            itemSup.set("occupyqty", itemSup.getBigDecimal("occupyqty").add(param.getUpdateQty()));
            itemSup.set("availableqty", itemSup.getBigDecimal("supqty").subtract(itemSup.getBigDecimal("occupyqty")));
        } else if (ItemSupUpdateTypeEnum.orderrelease == itemSupUpdateTypeEnum) {// 订单取消释放
            // The parameter is negated in place, so the caller records the release as a negative
            // updateqty. Example: releasing 10 turns the quantity into -10, and occupyqty 30
            // becomes 20.
            param.setUpdateQty(param.getUpdateQty().negate());
            itemSup.set("occupyqty", itemSup.getBigDecimal("occupyqty").add(param.getUpdateQty()));
            itemSup.set("availableqty", itemSup.getBigDecimal("supqty").subtract(itemSup.getBigDecimal("occupyqty")));
        } else if (ItemSupUpdateTypeEnum.orderreduce == itemSupUpdateTypeEnum) {// 订单扣减
            // Example: supqty 100, occupyqty 30 and a reduction of 10 give occupyqty 20 and supqty
            // 90, so availableqty stays 70; the reduction consumes quantity that was already
            // occupied.
            itemSup.set("occupyqty", itemSup.getBigDecimal("occupyqty").subtract(param.getUpdateQty()));//订单扣减货补时，占用金额要相应扣减，再加上货补池总量的扣减，达到释放可用余额的效果
            itemSup.set("supqty", itemSup.getBigDecimal("supqty").subtract(param.getUpdateQty()));
            itemSup.set("availableqty", itemSup.getBigDecimal("supqty").subtract(itemSup.getBigDecimal("occupyqty")));
        } else if (ItemSupUpdateTypeEnum.orderreducerelease == itemSupUpdateTypeEnum) {//订单扣减释放
            // Only supqty is restored, so availableqty rises by the released amount: supqty 90,
            // occupyqty 20 and a release of 10 give supqty 100 and availableqty 80.
            itemSup.set("supqty", itemSup.getBigDecimal("supqty").add(param.getUpdateQty()));//扣减释放时恢复货补池总量
            itemSup.set("availableqty", itemSup.getBigDecimal("supqty").subtract(itemSup.getBigDecimal("occupyqty")));
        }
    }

    /**
     * <h2>构建货补更新校验失败错误信息</h2>
     *
     * @param itemSup 货补数据
     * @return 校验失败输出信息
     */
    public static String buildItemSupErrorMsg(DynamicObject itemSup) {
        // The dimension part ends with a full-width comma, so the fixed sentence reads straight on
        // from it.
        StringBuilder errorMessage = buildErrorMsg(itemSup);
        errorMessage.append("对应的货补池数据更新后可用数量不允许小于0。");
        return errorMessage.toString();
    }

    /**
     * 获取货补池修改校验失败的错误信息
     *
     * @param itemSuppParamList
     * @return
     */
    public static String getCheckErrorMessageList(List<ItemSuppParam> itemSuppParamList) {
        // Parameters carry only ids, so each one becomes a transient pool object with the six
        // dimension references, and loadRefence fills in their names for the message.
        List<DynamicObject> dataEntitys = new ArrayList<DynamicObject>(itemSuppParamList.size());
        StringBuilder error = new StringBuilder();
        int index = 1;
        for (ItemSuppParam param : itemSuppParamList) {
            DynamicObject itemSupplement = buildItemSupplement(param);
            dataEntitys.add(itemSupplement);
        }

        // 加载引用数据，用于输出名称
        BusinessDataServiceHelper.loadRefence(dataEntitys.toArray(), BusinessDataServiceHelper.newDynamicObject("occba_supplement").getDataEntityType());

        // Lines are numbered from 1 and separated by line breaks, and the closing sentence is
        // added once at the end.
        for (DynamicObject data : dataEntitys) {
            error.append(index).append("：");
            error.append(buildErrorMsg(data)).append("\n");
            index++;
        }
        error.append("对应的货补池数据不存在，或已被删除。");
        return error.toString();

    }

    /**
     * Throws when any adjustment entry's channel, header org, item, material, unit and auxiliary
     * property already have a pool, ignoring rebate account, and names every matching pool;
     * detailList must have a parent that carries org.
     */
    public static void checkDetailExist(DynamicObjectCollection detailList) {
        // The always-false seed lets each detail be OR-ed in; with no details the filter matches
        // nothing and no error is raised.
        QFilter filter = new QFilter("1", "!=", 1);

        for (DynamicObject detail : detailList) {
            QFilter cusFilter = new QFilter("channel", "=", DynamicObjectUtils.getPkValue(detail, "customer"));
            cusFilter.and(new QFilter("org", "=", DynamicObjectUtils.getPkValue(detailList.getParent(), "org")));
            cusFilter.and(new QFilter("item", "=", DynamicObjectUtils.getPkValue(detail, "item")));
            cusFilter.and(new QFilter("material", "=", DynamicObjectUtils.getPkValue(detail, "material")));
            cusFilter.and(new QFilter("unitid", "=", DynamicObjectUtils.getPkValue(detail, "unit")));
            cusFilter.and(new QFilter("auxpty", "=", DynamicObjectUtils.getPkValue(detail, "auxpty")));
            filter.or(cusFilter);
        }

        DynamicObject[] existList = BusinessDataServiceHelper.load("occba_supplement", "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,rebateaccount", filter.toArray());
        if (existList != null && existList.length > 0) {
            StringBuilder error = new StringBuilder();
            for (int i = 0; i < existList.length; i++) {
                error.append(buildErrorMsg(existList[i]));
            }
            // The error is raised only if some name was found; matching pools whose references all
            // lack names produce empty text and pass.
            if (StringUtils.isNotEmpty(error.toString())) {
                error.append("对应的货补池数据不存在，或已被删除。");
                throw new KDBizException(error.toString());
            }
        }
    }

    /**
     * Builds the dimension part of a message from loaded references; each name appears only when
     * non-empty and ends with a full-width comma. Rebate account is not named.
     */
    private static StringBuilder buildErrorMsg(DynamicObject itemSupplement) {
        StringBuilder error = new StringBuilder();
        String name = DynamicObjectUtils.getString(itemSupplement.getDynamicObject("org"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append(String.format("销售组织为[%s]，", name));
        }
        name = DynamicObjectUtils.getString(itemSupplement.getDynamicObject("channel"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append(String.format("渠道为[%s]，", name));
        }
        name = DynamicObjectUtils.getString(itemSupplement.getDynamicObject("item"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append(String.format("商品为[%s]，", name));
        }
        name = DynamicObjectUtils.getString(itemSupplement.getDynamicObject("material"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append(String.format("物料为[%s]，", name));
        }

        name = DynamicObjectUtils.getString(itemSupplement.getDynamicObject("auxpty"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append(String.format("辅助属性为[%s]，", name));
        }

        // Pools store the unit under unitid, while adjustment entries and records use the field
        // unit.
        name = DynamicObjectUtils.getString(itemSupplement.getDynamicObject("unitid"), "name");
        if (StringUtils.isNotEmpty(name)) {
            error.append(String.format("计量单位为[%s]，", name));
        }
        return error;
    }

    /**
     * 构建单个货补记录，用于输出错误信息
     *
     * @param itemSuppParam
     * @return
     */
    private static DynamicObject buildItemSupplement(ItemSuppParam itemSuppParam) {
        // Only the six dimension references are set; the object is never saved and only
        // getCheckErrorMessageList uses it.
        DynamicObject itemSupInfo = BusinessDataServiceHelper.newDynamicObject("occba_supplement");
        DynamicObjectUtils.setDynamicObjectLPkValue(itemSupInfo, "org", itemSuppParam.getSettOrgId());
        DynamicObjectUtils.setDynamicObjectLPkValue(itemSupInfo, "channel", itemSuppParam.getChannelId());
        DynamicObjectUtils.setDynamicObjectLPkValue(itemSupInfo, "item", itemSuppParam.getItemId());
        DynamicObjectUtils.setDynamicObjectLPkValue(itemSupInfo, "material", itemSuppParam.getMaterialId());
        DynamicObjectUtils.setDynamicObjectLPkValue(itemSupInfo, "auxpty", itemSuppParam.getAuxptyId());
        DynamicObjectUtils.setDynamicObjectLPkValue(itemSupInfo, "unitid", itemSuppParam.getUnitId());
        return itemSupInfo;
    }

    /**
     * 构建货补操作记录
     *
     * @param itemSuppParam
     * @return
     */
    public static DynamicObject buildItemSupRecord(ItemSuppParam itemSuppParam, ItemSupUpdateTypeEnum updateTypeEnum) {
        // Fills the source bill, creator, time, update type and dimensions; callers still set
        // supplement, beforeqty, updateqty and afterqty. Rebate account is not copied onto the
        // record.
        DynamicObject itemSupRecord = BusinessDataServiceHelper.newDynamicObject("occba_suprecord");
        // 来源单据名称
        itemSupRecord.set("sourcebillentity", itemSuppParam.getSourceBillEntity());
        // 来源单据编号
        itemSupRecord.set("sourcebillno", itemSuppParam.getSourceBillNo());
        // The creator is the user of the current request context.
        itemSupRecord.set("creater", RequestContext.get().getUserId());
        itemSupRecord.set("createdate", TimeServiceHelper.now());
        // Stores the enum's value, not its name.
        itemSupRecord.set("updatetype", updateTypeEnum.getValue());
        itemSupRecord.set("channel", itemSuppParam.getChannelId());
        itemSupRecord.set("org", itemSuppParam.getSettOrgId());
        itemSupRecord.set("item", itemSuppParam.getItemId());
        itemSupRecord.set("material", itemSuppParam.getMaterialId());
        itemSupRecord.set("auxpty", itemSuppParam.getAuxptyId());
        itemSupRecord.set("unit", itemSuppParam.getUnitId());
        return itemSupRecord;
    }

    /**
     * Joins the seven dimension ids with underscores in the order org, channel, item, material,
     * auxpty, unitid, rebateaccount, for example 1_2_3_4_5_6_7; map lookups hit only when
     * ItemSuppParam.getKey() yields the same string.
     */
    private static String getGroupKey(DynamicObject supInfo) {
        return String.format("%d_%d_%d_%d_%d_%d_%d", DynamicObjectUtils.getPkValue(supInfo, "org"), DynamicObjectUtils.getPkValue(supInfo, "channel"),
                DynamicObjectUtils.getPkValue(supInfo, "item"), DynamicObjectUtils.getPkValue(supInfo, "material"), DynamicObjectUtils.getPkValue(supInfo, "auxpty"),
                DynamicObjectUtils.getPkValue(supInfo, "unitid"), DynamicObjectUtils.getPkValue(supInfo, "rebateaccount"));
    }

    /**
     * 批量生成货补池
     *
     * @param itemSuppParamList
     */
    private static void saveItemSupplementInfoList(List<ItemSuppParam> itemSuppParamList, ItemSupUpdateTypeEnum itemSupUpdateType) {
        if (CollectionUtils.isEmpty(itemSuppParamList)) {
            return;
        }

        List<DynamicObject> itemSupList = new ArrayList<DynamicObject>(itemSuppParamList.size());
        List<DynamicObject> itemSupRecordList = new ArrayList<DynamicObject>(itemSuppParamList.size());
        // One batch call reserves an id per parameter for table t_occbo_supplement, so pools and
        // records can be linked before saving.
        long[] longIdList = DBServiceHelper.genLongIds("t_occbo_supplement", itemSuppParamList.size());

        // A missing or short id array would misalign pools and ids, so any count other than the
        // list size aborts before anything is built.
        if (longIdList == null || longIdList.length == 0 || longIdList.length != itemSuppParamList.size()) {
            throw new KDBizException("批量生成ID失败。");
        }

        int i = 0;
        for (ItemSuppParam itemSuppParam : itemSuppParamList) {
            DynamicObject itemSup = buildItemSupplementInfo(itemSuppParam);
            // The index i walks longIdList in step with the parameter list.
            itemSup.set("id", longIdList[i]);
            // A new pool starts with supqty and availableqty equal to the parameter quantity, and
            // occupyqty is not set.
            itemSup.set("supqty", itemSuppParam.getUpdateQty());
            itemSup.set("availableqty", itemSuppParam.getUpdateQty());
            itemSup.set("lastupdatetime", TimeServiceHelper.now());
            itemSup.set("rebateaccount", itemSuppParam.getRebateAccountId());
            itemSupList.add(itemSup);

            DynamicObject itemSupRecord = buildItemSupRecord(itemSuppParam, itemSupUpdateType);
            // The first record of a new pool always goes from 0 to the inserted quantity.
            itemSupRecord.set("supplement", longIdList[i]);
            itemSupRecord.set("beforeqty", BigDecimal.ZERO);
            itemSupRecord.set("updateqty", itemSuppParam.getUpdateQty());
            itemSupRecord.set("afterqty", itemSuppParam.getUpdateQty());
            itemSupRecordList.add(itemSupRecord);

            i++;
        }

        // Pools are saved before the records that point at them.
        SaveServiceHelper.save(itemSupList.toArray(new DynamicObject[] {}));
        SaveServiceHelper.save(itemSupRecordList.toArray(new DynamicObject[] {}));
    }

    /**
     * 创建不存在的货补池,预先分配ID
     *
     * @param itemSuppParam 货补参数
     * @param totalQty 当前货补金额-总值
     * @return 货补池
     */
    private static DynamicObject buildNewItemSupplement(ItemSuppParam itemSuppParam, BigDecimal totalQty) {
        DynamicObject itemSup = buildItemSupplementInfo(itemSuppParam);
        // The id is taken up front, keyed by the entity's table alias, so reimbursement can
        // reference the pool in records before it is saved.
        long genLongId = DB.genLongId(itemSup.getDataEntityType().getAlias());
        itemSup.set("id", genLongId);
        itemSup.set("supqty", totalQty);
        itemSup.set("availableqty", totalQty);

        return itemSup;
    }

    /**
     * 构建货补池单个实体数据
     *
     * @param itemSuppParam 参数
     * @return 货补池
     */
    private static DynamicObject buildItemSupplementInfo(ItemSuppParam itemSuppParam) {
        DynamicObject itemSup = BusinessDataServiceHelper.newDynamicObject("occba_supplement");
        // The number comes from the code rule configured for occba_supplement, evaluated against
        // this still-empty object with no extra options passed.
        CodeRuleInfo codeRuleInfo = CodeRuleServiceHelper.getCodeRule(itemSup.getDataEntityType().getName(), itemSup, null);
        itemSup.set("number", CodeRuleServiceHelper.getNumber(codeRuleInfo, itemSup));
        itemSup.set("item", itemSuppParam.getItemId());
        itemSup.set("unitid", itemSuppParam.getUnitId());
        itemSup.set("org", itemSuppParam.getSettOrgId());
        itemSup.set("auxpty", itemSuppParam.getAuxptyId());
        itemSup.set("channel", itemSuppParam.getChannelId());
        // This is the single parameter's quantity; both callers set supqty again with their own
        // value, and occupyqty and availableqty are left to them.
        itemSup.set("supqty", itemSuppParam.getUpdateQty());
        itemSup.set("material", itemSuppParam.getMaterialId());
        itemSup.set("rebateaccount", itemSuppParam.getRebateAccountId());
        itemSup.set("lastupdatetime", TimeServiceHelper.now());
        return itemSup;
    }

    /**
     * Returns an empty list for null or empty input. Only id, number, dimensions and availableqty
     * are copied; supqty, occupyqty and rebate account do not reach ItemSupplement.
     */
    private static List<ItemSupplement> buildItemSupplementInfoList(DynamicObject[] supList) {
        if (supList == null || supList.length == 0) {
            return new ArrayList<ItemSupplement>(0);
        }

        List<ItemSupplement> itemSupplementList = new ArrayList<ItemSupplement>(supList.length);
        for (DynamicObject sup : supList) {
            ItemSupplement itemSupplement = new ItemSupplement();
            itemSupplement.setSupplementId(DynamicObjectUtils.getPkValue(sup));
            itemSupplement.setItemId(DynamicObjectUtils.getPkValue(sup, "item"));
            itemSupplement.setSettOrgId(DynamicObjectUtils.getPkValue(sup, "org"));
            itemSupplement.setUnitId(DynamicObjectUtils.getPkValue(sup, "unitid"));
            itemSupplement.setAuxptyId(DynamicObjectUtils.getPkValue(sup, "auxpty"));
            itemSupplement.setChannelId(DynamicObjectUtils.getPkValue(sup, "channel"));
            itemSupplement.setSupplementNo(DynamicObjectUtils.getString(sup, "number"));
            itemSupplement.setMaterialId(DynamicObjectUtils.getPkValue(sup, "material"));
            // availableqty is the only quantity handed to callers of getItemSupplementInfoList.
            itemSupplement.setAvailableQty(DynamicObjectUtils.getBigDecimal(sup, "availableqty"));

            itemSupplementList.add(itemSupplement);
        }
        return itemSupplementList;
    }

    /**
     * 构建查询货补主方法
     *
     * @param itemSuppParamList
     * @return
     */
    private static QFilter buildQueryItemSupplementFilter(List<ItemSuppParam> itemSuppParamList) {
        // The always-false "1 != 1" seed makes OR-ing start from nothing, so the filter matches
        // exactly the union of the per-parameter filters.
        QFilter filters = new QFilter("1", "!=", 1);

        for (ItemSuppParam supplement : itemSuppParamList) {
            filters.or(buildSingleSupplementFilter(supplement));
        }

        return filters;
    }

    /**
     * 按渠道（客户）+销售组织+商品+物料+辅助属性+单位+费用账过滤
     *
     * @param itemSuppParam
     * @return
     */
    private static QFilter buildSingleSupplementFilter(ItemSuppParam itemSuppParam) {
        // All seven dimensions must match, rebate account included, so the same product under
        // another rebate account is a separate pool.
        QFilter filter = new QFilter("channel", "=", itemSuppParam.getChannelId());
        filter.and(new QFilter("org", "=", itemSuppParam.getSettOrgId()));
        filter.and(new QFilter("item", "=", itemSuppParam.getItemId()));
        filter.and(new QFilter("material", "=", itemSuppParam.getMaterialId()));
        filter.and(new QFilter("auxpty", "=", itemSuppParam.getAuxptyId()));
        filter.and(new QFilter("unitid", "=", itemSuppParam.getUnitId()));
        filter.and(new QFilter("rebateaccount", "=", itemSuppParam.getRebateAccountId()));
        return filter;
    }

    /**
     * 查询指定的货补池信息
     *
     * @param orgId 组织
     * @param channelId 渠道/客户
     * @param itemId 商品
     * @param materialId 物料
     * @param unitId 计量单位
     * @param auxptyId 辅助属性
     * @return 货补池记录，不存在则返回null
     */
    public static DynamicObject getItemSupplementInfo(long orgId, long channelId, long itemId, long materialId, long unitId, long auxptyId) {
        // Filters on six dimensions without rebate account, so pools that differ only in rebate
        // account all meet these conditions.
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and(new QFilter("channel", "=", channelId));
        filter.and(new QFilter("item", "=", itemId));
        filter.and(new QFilter("material", "=", materialId));
        filter.and(new QFilter("unitid", "=", unitId));
        filter.and(new QFilter("auxpty", "=", auxptyId));
        return BusinessDataServiceHelper.loadSingle("occba_supplement", "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,rebateaccount", filter.toArray());
    }
    /**
     * 查询指定的货补池信息
     *
     * @param orgId 组织
     * @param channelId 渠道/客户
     * @param itemId 商品
     * @param materialId 物料
     * @param unitId 计量单位
     * @param auxptyId 辅助属性
     * @param accountId 费用账
     * @return 货补池记录，不存在则返回null
     */
    public static DynamicObject queryItemSupplementInfo(long orgId, long channelId, long itemId, long materialId, long unitId, long auxptyId,long accountId) {
    	// Delegates to the seven-argument overload, which adds rebate account to the filter.
    	return getItemSupplementInfo(orgId, channelId, itemId, materialId, unitId, auxptyId, accountId);
    }

    /**
     * 查询指定的货补池信息
     *
     * @param orgId 组织
     * @param channelId 渠道/客户
     * @param itemId 商品
     * @param materialId 物料
     * @param unitId 计量单位
     * @param auxptyId 辅助属性
     * @param accountId 费用账
     * @return 货补池记录，不存在则返回null
     */
    public static DynamicObject getItemSupplementInfo(long orgId, long channelId, long itemId, long materialId, long unitId, long auxptyId,long accountId) {
    	// Same conditions as the six-argument version plus rebateaccount, so it matches the full
    	// pool key.
    	QFilter filter = new QFilter("org", "=", orgId);
    	filter.and(new QFilter("channel", "=", channelId));
    	filter.and(new QFilter("item", "=", itemId));
    	filter.and(new QFilter("material", "=", materialId));
    	filter.and(new QFilter("unitid", "=", unitId));
    	filter.and(new QFilter("auxpty", "=", auxptyId));
    	filter.and(new QFilter("rebateaccount", "=", accountId));
    	return BusinessDataServiceHelper.loadSingle("occba_supplement", "id,number,channel,org,item,material,auxpty,unitid,supqty,occupyqty,availableqty,lastupdatetime,rebateaccount", filter.toArray());
    }

}
