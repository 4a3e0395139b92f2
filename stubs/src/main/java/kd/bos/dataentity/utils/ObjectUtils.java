package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Stand-in for the host platform: object checks.
 */
public class ObjectUtils {
    /** True for null, an empty array and an empty collection. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return obj instanceof Collection && ((Collection<?>) obj).isEmpty();
    }
}
