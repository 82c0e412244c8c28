/*
 * Calls a method declared on a class, private ones included, by name through reflection;
 * invokeStaticMethod passes a null receiver.
 */
package com.android.contacts.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
    public static Object invokeStaticMethod(Class clazz, String name, Class[] paramSignature, Object... param) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(clazz, null, name, paramSignature, param);
    }

    public static Object invokeMethod(Class clazz, Object receiver, String name, Class[] paramSignature, Object... param) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] parameterTypes = paramSignature;
        // Without a signature, parameter types come from each argument's runtime class. A method
        // declared with int or Object therefore does not match an Integer argument, and a null
        // argument throws.
        if (paramSignature == null && param != null) {
            parameterTypes = new Class[param.length];
            for (int i = 0; i < param.length; i++) {
                parameterTypes[i] = param[i].getClass();
            }
        }
        // getDeclaredMethod searches only clazz itself, not its superclasses; setAccessible allows
        // private methods to be invoked.
        Method m = clazz.getDeclaredMethod(name, parameterTypes);
        m.setAccessible(true);
        return m.invoke(receiver, param);
    }
}
