/*
 * Converts Java values into React Native bridge arrays and maps. fromJavaArgs pushes a List or
 * Object[] as a nested array through Arguments.fromJavaArgs, and any other object as a map built
 * by reflection. That map is filled from the object's own declared fields. Each field is read
 * through a public getter whose name getFieldGetMethodName derives from the field's name and type.
 * The field's declared type then picks the put method, and lists, arrays and other objects are
 * converted recursively.
 */
package com.cyvabex.core.base;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.cyvabex.core.log.Timber;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class YArguments {

    /**
     * Appends exactly one element to resultArray: a nested array for a List or Object[], otherwise
     * a map built from the object's getters.
     */
    public static void fromJavaArgs(WritableNativeArray resultArray, Object args) {


        if (args instanceof List) {
            List list = (List) args;
            resultArray.pushArray(Arguments.fromJavaArgs(list.toArray()));
        } else if (args instanceof Object[]) {
            resultArray.pushArray(Arguments.fromJavaArgs((Object[]) args));
        } else {
            resultArray.pushMap(getWritableMapByObj(args));
        }

    }

    private static WritableMap getWritableMapByObj(Object arg) {

        WritableMap resultMap = Arguments.createMap();
        // Only fields declared on the runtime class itself are read, because getDeclaredFields
        // does not return fields inherited from superclasses.
        Class<?> cls = arg.getClass();
        //Class:private,protected,public
        Field[] fields = cls.getDeclaredFields();

        //排除掉 super class object属性
        Field[] superFields = Object.class.getDeclaredFields();

        List<Field> fieldList = Arrays.asList(fields);
        fieldList.remove(superFields);
        fields = fieldList.toArray(new Field[]{});

        // A field whose getter is missing, inaccessible or throws is logged and left out of the
        // map, so the map can hold fewer keys than there are fields; other exceptions, such as a
        // failed cast, are not caught here.
        for (Field field : fields) {
            Class<?> fieldClazz = field.getType();
            String fieldName = field.getName();
            try {

                // getMethod finds only public methods, inherited ones included, so a private or
                // protected getter counts as missing; for example, field count of type int looks
                // up getCount().
                Method getMethod = cls.getMethod(getFieldGetMethodName(fieldName, fieldClazz));
                Object fieldValue = getMethod.invoke(arg);

                // Null values become explicit null entries before any type check, so the unboxing
                // casts below never see null.
                if (fieldValue == null) {
                    resultMap.putNull(fieldName);
                    continue;
                }

                // The branch follows the field's declared type, not the value's runtime class; a
                // field declared as Object or another supertype falls through to the List, array
                // and object checks.
                if ((fieldClazz == boolean.class) || (fieldClazz == Boolean.class)) {
                    resultMap.putBoolean(fieldName, (boolean) fieldValue);
                } else if (fieldClazz == int.class || (fieldClazz == Integer.class)) {
                    // The bridge map stores numbers as doubles, so int, long and float values are
                    // widened.
                    resultMap.putDouble(fieldName, (int) fieldValue);
                } else if (fieldClazz == double.class || fieldClazz == Double.class) {
                    resultMap.putDouble(fieldName, (double) fieldValue);
                } else if (fieldClazz == float.class || fieldClazz == Float.class) {
                    resultMap.putDouble(fieldName, (float) fieldValue);
                } else if (fieldClazz == long.class || fieldClazz == Long.class) {
                    resultMap.putDouble(fieldName, (long) fieldValue);
                } else if (fieldClazz == String.class) {
                    resultMap.putString(fieldName, fieldValue.toString());
                } else if (fieldClazz == WritableNativeMap.class) {
                    resultMap.putMap(fieldName, (WritableNativeMap) fieldValue);
                } else if (fieldClazz == WritableNativeArray.class) {
                    resultMap.putArray(fieldName, (WritableNativeArray) fieldValue);
                } else {
                    //继续判断 如果还不是基础类型 继续解析

                    //数组类型
                    if (fieldValue instanceof List) {
                        // Here the value's runtime class decides: a List, even in a field declared
                        // as Collection, becomes a nested array, Object[] does the same, and
                        // anything else becomes a nested map through a recursive call.
                        resultMap.putArray(fieldName, Arguments.fromJavaArgs(((List) fieldValue).toArray()));
                    } else if (fieldValue instanceof Object[]) {
                        resultMap.putArray(fieldName, Arguments.fromJavaArgs ((Object[])fieldValue));
                    } else {
                        //解析 pojo 类型
                        resultMap.putMap(fieldName, getWritableMapByObj(fieldValue));
                    }
                }

            } catch (NoSuchMethodException e) {
                Timber.tag("React");
                Timber.e(e, "field has no getMethod during auto convert OBJ to WritableMap. fieldName : %s fieldClass : %s objClass : %s", fieldName, fieldClazz, cls);
            } catch (InvocationTargetException e) {
                Timber.tag("React");
                Timber.e(e, "getMehod invoke failed, obj : %s fieldName: %s fieldClass : %s objClass : %s", arg, fieldName, fieldClazz, cls);
            } catch (IllegalAccessException e) {
                Timber.tag("React");
                Timber.e(e, "getMehod invoke failed, obj : %s fieldName : %s fieldClass : %s objClass: %s", arg, fieldName, fieldClazz, cls);
            }
        }

        return resultMap;
    }

    /**
     * Builds the getter name, with special cases for the is and has prefixes. Examples: isOpen of
     * type boolean gives isOpen, and of type Boolean gives getOpen; island gives getIsland because
     * its third character is lower case; hasData of type boolean gives hasData, and of type
     * Boolean gives getHasData; a bare is of type boolean gives is; count gives getCount.
     */
    private static String getFieldGetMethodName(String fieldName, Class<?> fieldClazz) {
        String getMethodName;
        if (fieldName.startsWith("is")) {
            if (fieldName.length() == 2) {
                if (fieldClazz == Boolean.class) {
                    getMethodName = "getIs";
                } else if (fieldClazz == boolean.class) {
                    getMethodName = "is";
                } else {
                    getMethodName = "get" + capitalize(fieldName);
                }
            } else if (Character.isUpperCase(fieldName.charAt(2))) {
                if (fieldClazz == Boolean.class) {
                    getMethodName = "get" + fieldName.substring(2);
                } else if (fieldClazz == boolean.class) {
                    getMethodName = fieldName;
                } else {
                    getMethodName = "get" + capitalize(fieldName);
                }
            } else {
                getMethodName = "get" + capitalize(fieldName);
            }
        } else if (fieldName.startsWith("has")) {
            if (fieldName.length() == 3) {
                if (fieldClazz == Boolean.class) {
                    getMethodName = "getHas";
                } else if (fieldClazz == boolean.class) {
                    getMethodName = "has";
                } else {
                    getMethodName = "get" + capitalize(fieldName);
                }

            } else if (Character.isUpperCase(fieldName.charAt(3))) {
                if (fieldClazz == boolean.class) {
                    getMethodName = fieldName;
                } else {
                    getMethodName = "get" + capitalize(fieldName);
                }
            } else
                getMethodName = "get" + capitalize(fieldName);
        } else
            getMethodName = "get" + capitalize(fieldName);

        return getMethodName;
    }

    /**
     * Upper-cases only the first character, so count becomes Count; the name must be non-empty,
     * since substring(0, 1) throws on an empty string.
     */
    public static String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
