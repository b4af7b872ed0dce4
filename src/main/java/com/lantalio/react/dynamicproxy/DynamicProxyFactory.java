package com.lantalio.react.dynamicproxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes an implementation of an interface that forwards each call, by method name, to the class
 * named in its {@link DynamicProxySupport}, so that callers need no compile-time link to it.
 */
public final class DynamicProxyFactory {

    private DynamicProxyFactory() {
    }

    /**
     * Returns null when the interface names no target or the target class is absent. With a
     * {@link DPTargetObjectGetFrom} method, the target object comes from the target's static method
     * of that name called with args; otherwise the target's methods are called statically.
     */
    @SuppressWarnings("unchecked")
    public static <T> T produce(Class<T> iface, Object... args) {
        DynamicProxySupport support = iface.getAnnotation(DynamicProxySupport.class);
        if (support == null) {
            return null;
        }
        final Class<?> target;
        try {
            target = Class.forName(support.targetClass());
        } catch (ClassNotFoundException e) {
            return null;
        }
        Object instance = null;
        for (Method m : iface.getMethods()) {
            if (m.isAnnotationPresent(DPTargetObjectGetFrom.class)) {
                instance = invoke(findMethod(target, m), null, args);
            }
        }
        final Object targetObject = instance;
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] methodArgs) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, methodArgs);
                }
                if (method.isAnnotationPresent(DPTargetObjectGetFrom.class)) {
                    return targetObject;
                }
                return DynamicProxyFactory.invoke(findMethod(target, method), targetObject, methodArgs);
            }
        });
    }

    private static Method findMethod(Class<?> target, Method method) {
        try {
            return target.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
