package kd.occ.occba.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 服务工厂
 */
public class ServiceFactory {
    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        // 返利服务
        serviceMap.put("Occba_rebateService", "kd.occ.occba.mservice.RebateServiceImpl");
        // 返利资金池
        serviceMap.put("Occba_RebateAccountPoolService", "kd.occ.occba.mservice.RebateAccountPoolServiceImpl");

    }

    private ServiceFactory() {
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unregistered name throws instead of returning null.
        if (null == className) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0",
                            "occ-occba-servicehelper", new Object[0]), serviceName));
        }
        return TypesContainer.createInstance(className);
    }

    public static <T> T getService(Class<T> clazz) {
        // The key is "Occba_" plus the simple class name, as every registered name is. The cast is
        // unchecked, so a wrong implementation fails only where the caller uses it.
        return (T)getService("Occba_" + clazz.getSimpleName());
    }

}
