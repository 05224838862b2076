/*
 * A static facade over item supplement resource pool operations, where each method hands its
 * arguments straight to the matching ItemSupplementProvider method. Queries come in single-key and
 * batch forms, and the batch getter returns List<ItemSupplement> while the batch query returns a
 * raw DynamicObject array. The write methods share only two provider entry points, reimbursement
 * and updateItemSupplementList, and each fixes the ItemSupUpdateTypeEnum that tells the provider
 * which kind of change to record.
 */
package kd.occ.occba.business.itemsupplement;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.entity.itemsup.ItemSupplement;
import kd.occ.occba.common.enums.ItemSupUpdateTypeEnum;

/**
 * 品项补充资源池业务处理类
 */
public class ItemSupplementPoolHelper {

    /**
     * 批量获取品项补充资源池信息
     *
     * @param itemSuppParamList   批量查询参数
     */
    public static List<ItemSupplement> getItemSupplementInfoList(List<ItemSuppParam> itemSuppParamList){
        return  ItemSupplementProvider.getItemSupplementInfoList(itemSuppParamList);
    }

    public static DynamicObject getItemSupplementInfo(long orgId, long channelId, long itemId, long materialId, long unitId, long auxptyId){

        return  ItemSupplementProvider.getItemSupplementInfo(orgId,channelId,itemId,materialId,unitId,auxptyId);
    }


    public static DynamicObject queryItemSupplementInfo(long orgId, long channelId, long itemId, long materialId, long unitId, long auxptyId, long accountId){

        return  ItemSupplementProvider.queryItemSupplementInfo(orgId,channelId,itemId,materialId,unitId,auxptyId,accountId);
    }


    /**
     * Differs from the six-key overload above only by the extra accountId, which narrows the
     * lookup to one account.
     */
    public static DynamicObject getItemSupplementInfo(long orgId, long channelId, long itemId, long materialId, long unitId, long auxptyId, long accountId){

        return  ItemSupplementProvider.getItemSupplementInfo(orgId,channelId,itemId,materialId,unitId,auxptyId,accountId);
    }
    
    
    public static DynamicObject[] queryItemSupplementInfoList(List<ItemSuppParam> itemSuppParamList){

        return ItemSupplementProvider.queryItemSupplementInfoList(itemSuppParamList);
    }

    public static void insertItemSupplementList(List<ItemSuppParam> itemSuppParamList, ItemSupUpdateTypeEnum itemSupUpdateTypeEnum){
        // The only write entry point where the caller chooses the update type instead of this
        // class fixing it.
        ItemSupplementProvider.insertItemSupplementList(itemSuppParamList,itemSupUpdateTypeEnum);
    }

    /**
     * 补返货，新增品项补充资源池余额
     */
    public static void reimbursement(List<ItemSuppParam> itemSuppParamList){
        // Shares the provider's reimbursement routine with insertItemSupplementByAdjust below, and
        // the two differ only in the update type passed, reimbursement or balanceadjust.
        ItemSupplementProvider.reimbursement(itemSuppParamList, ItemSupUpdateTypeEnum.reimbursement);
    }
    /**
     * 余额调整，新增品项补充资源池余额
     */
    public static void insertItemSupplementByAdjust(List<ItemSuppParam> itemSuppParamList){
        ItemSupplementProvider.reimbursement(itemSuppParamList, ItemSupUpdateTypeEnum.balanceadjust);
    }
    /**
     * 余额调整，品项资源池余额调整
     */
    public static void balanceAdjust(List<ItemSuppParam> itemSuppParamList){
        // Uses the same balanceadjust type as insertItemSupplementByAdjust but through
        // updateItemSupplementList, so the two adjust methods differ by provider routine rather
        // than by update type.
        ItemSupplementProvider.updateItemSupplementList(itemSuppParamList,ItemSupUpdateTypeEnum.balanceadjust);
    }

    /**
     * 减订
     */
    public static void orderReduce(List<ItemSuppParam> itemSuppParamList){
        // Each of the following wrappers reaches updateItemSupplementList and differs only in the
        // update type passed: orderreduce, orderreducerelease, orderoccupy or orderrelease.
        ItemSupplementProvider.updateItemSupplementList(itemSuppParamList,ItemSupUpdateTypeEnum.orderreduce);
    }

    /**
     * 减订释放
     */
    public static void orderReduceRelease(List<ItemSuppParam> itemSuppParamList){
        ItemSupplementProvider.updateItemSupplementList(itemSuppParamList,ItemSupUpdateTypeEnum.orderreducerelease);
    }

    /**
     * 订单占用
     */
    public static void updateOccupyQty(List<ItemSuppParam> itemSuppParamList){
        ItemSupplementProvider.updateItemSupplementList(itemSuppParamList,ItemSupUpdateTypeEnum.orderoccupy);
    }

    /**
     * 订单释放占用
     */
    public static void releaseOccupyQty(List<ItemSuppParam> itemSuppParamList){
        ItemSupplementProvider.updateItemSupplementList(itemSuppParamList,ItemSupUpdateTypeEnum.orderrelease);
    }

    /**
     * 检查是否存在对应余额调整挂账账户
     */
    public static void  checkAdjustAccountExist(long pkValue,long orgId, long channelId, long itemId, long materialId, long auxptyId, long unitId){
        // The parameters pass auxptyId before unitId, the reverse of the query methods above, so
        // callers must follow this order to keep the two ids in their places.
        ItemSupplementProvider.checkAdjustAccountExist(pkValue,orgId,channelId,itemId,materialId,auxptyId,unitId);
    }

    /**
     * 判断单据明细是否存在
     * @param detailList 单据明细
     */
    public static void  checkDetailExist(DynamicObjectCollection detailList){
        ItemSupplementProvider.checkDetailExist(detailList);
    }
}
