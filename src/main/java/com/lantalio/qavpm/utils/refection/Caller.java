package com.lantalio.qavpm.utils.refection;

/**
 * A reflective call whose failures are reported in the result instead of thrown.
 */
public interface Caller<R> {

    CallerObject<R> call(Object target, Object... args);

    class CallerObject<R> {
        public boolean success;
        public R returns;
    }
}
