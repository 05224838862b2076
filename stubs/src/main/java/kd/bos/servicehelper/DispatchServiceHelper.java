// Stand-in for the platform (kd.bos): service dispatch, by the kd.<cloud>.<app>.servicehelper.ServiceFactory convention.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    /** Gets the app's service by name from its ServiceFactory and calls the method with the arguments. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> factory = Class.forName("kd." + cloudId + "." + appId + ".servicehelper.ServiceFactory");
            Object service = factory.getMethod("getService", String.class).invoke(null, serviceName);
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), params)) {
                    return method.invoke(service, params);
                }
            }
            throw new IllegalArgumentException(serviceName + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (params[i] != null && !types[i].isPrimitive() && !types[i].isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }
}
