/*
 * Stand-in for the host platform's object helper.
 */
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
