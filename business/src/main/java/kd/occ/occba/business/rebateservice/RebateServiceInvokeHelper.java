package kd.occ.occba.business.rebateservice;

import java.util.List;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;

/**
 * 调用账户池返利接口
 *
 */
public class RebateServiceInvokeHelper {

    /**
     * 调用账户池批量更新返利账户接口
     *
     * @param accountRecordList - 账户记录
     * @return - 调用结果
     */
    public static List<ServiceResult> getRebateServiceResult(List<AccountRecord> accountRecordList) {
        //远程调用账户池服务
        return (List<ServiceResult>) DispatchServiceHelper.invokeBizService("occ",
                "occba", "Occba_RebateAccountPoolService",
                "batchUpdateRebateAccount", new Object[]{accountRecordList});
    }

    /**
     * 调用账户池批量更新返利账户列表接口
     *
     * @param accountRecordList - 账户记录
     * @return - 调用结果
     */
    public static List<ServiceResult> getRebateServiceResultList(List<AccountRecord> accountRecordList) {
        //远程调用账户池服务
        return (List<ServiceResult>) DispatchServiceHelper.invokeBizService("occ",
                "occba", "Occba_RebateAccountPoolService",
                "batchUpdateRebateAccountList", new Object[]{accountRecordList});
    }

}
