/*
 * Reflection helpers: getClass loads a class by its fully qualified name through Class.forName,
 * getMethod finds a public method (inherited ones included) by name and parameter types, and
 * LogException logs errors under the refl tag.
 */
package com.bradero.ghsdk.reflection;

import com.bradero.ghsdk.Logger;

import java.lang.reflect.Method;

public class Refl {
    private static final String _tag = "refl";

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        return clazz.getMethod(methodName, parameterTypes);
    }

    public static void LogException(Exception e) {
        Logger.error(_tag, e);
    }
}
