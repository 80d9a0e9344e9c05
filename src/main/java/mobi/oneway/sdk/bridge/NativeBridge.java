/*
 * Dispatches bridge calls to static Java methods found by reflection, and routes native callback
 * results to NativeCallback objects by id. registerMethods must run first: it fills methodCache
 * from public methods marked with BridgeMethod. handleInvocation then finds the target through
 * findMethod, invokes it with no receiver and reports the return value or error through the
 * InvocationCallback. A target is matched by class name, then method name, then a hash of the
 * arguments' runtime classes.
 */
package mobi.oneway.sdk.bridge;

import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

import mobi.oneway.sdk.common.CallError;
import mobi.oneway.sdk.util.ArrayUtil;
import mobi.oneway.sdk.util.Logger;
import mobi.oneway.sdk.util.StringUtil;

/**
 * 通过反射分发对 Native 方法的调用
 */
class NativeBridge {
    /**
     * Keyed by class name, then method name, then Arrays.deepHashCode of the declared parameter
     * types, so the SparseArray holds one Method per overload hash.
     */
    private static HashMap<String, HashMap<String, SparseArray<Method>>> methodCache = new HashMap<>();

    // 按 id 查找 NativeCallback 并回调
    public static void invokeNative(String id, String status, Object[] parameters) throws IllegalAccessException, InvocationTargetException {
        // An unknown id is only logged, and the call returns without error.
        NativeCallback callback = EventDispatcher.getInstance().getCallback(id);
        if (callback == null) {
            Logger.logError("NativeCallback Not Found: id=" + id + ", status=" + status + ", parameters=" + Arrays.toString(parameters));
            return;
        }
        try {
            callback.invoke(status, parameters);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            // Reflection failures are logged here and then rethrown unchanged to the caller.
            Logger.logError("Error while invoking method");
            throw e;
        }
    }

    public static void handleInvocation(String module, String method, Object[] args, InvocationCallback callback) {
        // The elapsed time is put in front of the log text only after a successful dispatch.
        long timeStart = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder("handleInvocation (" + callback.getId() + "): " + StringUtil.abbreviate(module) + "." + method + "("
                + ArrayUtil.format(args) + ")");

        try {
            // A null element in args makes parameterTypesOf throw, and that lands in the catch
            // below as INVOCATION_FAILED.
            Method m = findMethod(module, method, args);
            if (m == null) {
                callback.error(CallError.METHOD_NOT_FOUND, module, method, Arrays.toString(args));
                Logger.logError(builder + "\nError: method not found");
                return;
            }
            Class<?> resultType = m.getReturnType();
            builder.append("\t").append(resultType.getSimpleName());
            // The null receiver means only static methods can be dispatched; an instance method
            // throws here and is reported as INVOCATION_FAILED.
            Object result = m.invoke(null, args);
            // The declared return type, not the runtime value, picks how the result reaches the
            // callback: no value for void, status, message and data for BridgeResult, separate
            // elements for an array, otherwise the single value.
            if (resultType.equals(void.class)) {
                callback.invoke();
            } else if (resultType.equals(BridgeResult.class)) {
                BridgeResult bridgeResult = (BridgeResult) result;
                callback.invoke(bridgeResult.getStatus(), bridgeResult.getMessage(), bridgeResult.getData());
                builder.append(": ").append(bridgeResult);
            } else if (resultType.isArray()) {
                // Only object arrays pass this cast; a primitive array such as int[] throws
                // ClassCastException and is reported as INVOCATION_FAILED.
                callback.invoke((Object[]) result);
                builder.append(": ").append(Arrays.asList((Object[]) result));
            } else {
                callback.invoke(result);
                builder.append(": ").append(result);
            }
            builder.insert(0, System.currentTimeMillis() - timeStart + " ms ");
        } catch (Throwable throwable) {
            // Any Throwable, including one thrown inside the invoked method, is logged and turned
            // into an INVOCATION_FAILED error callback carrying its message.
            Logger.exception("Exception on " + builder, throwable);
            callback.error(CallError.INVOCATION_FAILED, module, method, args, throwable.getMessage());// 返回错误回调
        }
    }

    // 添加相应回调方法放入Map
    public static void registerMethods(Class[] apis) {
        if (apis == null) {
            return;
        }

        // Each class gets a fresh map that replaces any earlier entry for the same class name, so
        // registering a class again drops its earlier methods.
        for (Class api : apis) {
            if (api == null) {
                continue;
            }

            HashMap<String, SparseArray<Method>> moduleMethodCache = new HashMap<>();
            // getMethods returns only public methods, inherited ones included.
            for (Method method : api.getMethods()) {
                if (method.getAnnotation(BridgeMethod.class) != null) {
                    String methodName = method.getName();
                    SparseArray<Method> methods;
                    if (moduleMethodCache.containsKey(methodName)) {
                        methods = moduleMethodCache.get(methodName);
                    } else {
                        methods = new SparseArray<>();
                    }
                    // Two methods whose parameter type arrays hash equally share one key, and the
                    // one seen last is kept.
                    methods.put(Arrays.deepHashCode(method.getParameterTypes()), method);
                    moduleMethodCache.put(methodName, methods);
                }
            }
            methodCache.put(api.getName(), moduleMethodCache);
        }
    }

    /**
     * 获取各参数的运行时类型
     */
    private static Class<?>[] parameterTypesOf(Object[] args) {
        // Null args gives an empty array, which matches zero-parameter methods. Each element's
        // exact runtime class is used, so an Integer argument matches an Integer parameter but not
        // int or Number.
        Class<?>[] classes;
        if (args == null) {
            classes = new Class[0];
        } else {
            classes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                classes[i] = args[i].getClass();
            }
        }
        return classes;
    }

    /**
     * 按模块名、方法名和参数类型查找已注册的 Method
     */
    private static Method findMethod(String module, String method, Object[] args) {
        // Returns null when the module, the name or the parameter-type hash is not registered;
        // handleInvocation turns that into METHOD_NOT_FOUND.
        HashMap<String, SparseArray<Method>> moduleMethodCache = methodCache.get(module);
        if (moduleMethodCache == null) {
            return null;
        }
        SparseArray<Method> methods = moduleMethodCache.get(method);
        if (methods == null) {
            return null;
        }
        return methods.get(Arrays.deepHashCode(parameterTypesOf(args)));
    }
}
