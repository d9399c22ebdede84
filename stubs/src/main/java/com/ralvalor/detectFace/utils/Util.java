/*
 * Stand-in for the face identification client library (com.ralvalor.detectFace.*), written from
 * its callers in this project; it talks to the stand-in server in stubs/. A plain client: the
 * matching itself is done by the server.
 */
package com.ralvalor.detectFace.utils;

import java.lang.reflect.Method;

/** Reflection helpers for the library's beans. */
public final class Util {

    private Util() {
    }

    /**
     * The public getter of a bean field: get + field name with its first letter upper-cased
     * ("strName" gives getStrName), or is… for a boolean one; null when there is none.
     */
    public static Method getGetMethod(Class<?> clazz, String fieldName) {
        if (clazz == null || fieldName == null || fieldName.length() == 0) {
            return null;
        }
        String suffix = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        try {
            return clazz.getMethod("get" + suffix);
        } catch (NoSuchMethodException e) {
            try {
                return clazz.getMethod("is" + suffix);
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }
    }
}
