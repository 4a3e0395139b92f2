package kd.taxc.bdtaxr.common.util;

import java.lang.reflect.Array;

/**
 * 空值校验工具
 */
public class EmptyCheckUtils {
    /**
     * False for null and for an empty array.
     */
    public static boolean isNotEmpty(Object obj) {
        return obj != null && !(obj.getClass().isArray() && Array.getLength(obj) == 0);
    }
}
