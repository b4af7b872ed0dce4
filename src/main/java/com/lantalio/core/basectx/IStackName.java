package com.lantalio.core.basectx;

/**
 * An activity that names itself in the activity stack.
 */
public interface IStackName {
    String getInStackName();
}
