/*
 * Predicate interface: apply tells whether a value meets a condition.
 */
package com.lantalio.qavpm.utils;

/**
 * Description: 条件判断
 */
public interface ICondition<T> {
    boolean apply(T data);
}
