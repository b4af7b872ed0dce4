/*
 * Builds a reflective call from a class name, method name and parameter types, then runs it on a
 * given target, turning any failure into a CallerObject with success false. MethodBuilder gathers
 * the parts and build copies them into the caller; nothing is resolved until call, which looks the
 * class and method up again on every invocation.
 */
package com.lantalio.qavpm.utils.refection;

import java.lang.reflect.Method;

/**
 * Calls a method found by class and method name; a null target calls it statically.
 */
public class MethodCaller<R> implements Caller<R> {
    private final String mClassName;
    private final String mMethodName;
    private final Class<?>[] mParameters;

    private MethodCaller(MethodBuilder<R> builder) {
        mClassName = builder.className;
        mMethodName = builder.methodName;
        mParameters = builder.parameters;
    }

    @Override
    public CallerObject<R> call(Object target, Object... args) {
        CallerObject<R> ret = new CallerObject<>();
        try {
            // Lookup happens here each time, so a missing class or method shows up only as success
            // false with returns left null.
            Method method = findMethod(Class.forName(mClassName));
            method.setAccessible(true);
            Object value = method.invoke(target, args);
            // The cast to R is unchecked, so a value of another type is not caught here but where
            // the caller reads returns.
            ret.returns = (R) value;
            ret.success = true;
        } catch (Throwable e) {
            ret.success = false;
        }
        return ret;
    }

    private Method findMethod(Class<?> cls) throws NoSuchMethodException {
        // Walks up the superclasses with getDeclaredMethod so private and inherited methods are
        // found; the first class declaring a matching signature wins.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(mMethodName, mParameters);
            } catch (NoSuchMethodException ignore) {
            }
        }
        throw new NoSuchMethodException(mClassName + "." + mMethodName);
    }

    public static class MethodBuilder<R> {
        private String className;
        private String methodName;
        /**
         * Defaults to no parameters, so a builder without setParameters finds a no-argument
         * method.
         */
        private Class<?>[] parameters = new Class<?>[0];
        private Class<R> returnType;

        public MethodBuilder<R> setClassName(String className) {
            this.className = className;
            return this;
        }

        public MethodBuilder<R> setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public MethodBuilder<R> setParameters(Class<?>... parameters) {
            this.parameters = parameters;
            return this;
        }

        public MethodBuilder<R> setReturnType(Class<R> returnType) {
            this.returnType = returnType;
            return this;
        }

        public MethodCaller<R> build() {
            return new MethodCaller<>(this);
        }
    }
}
