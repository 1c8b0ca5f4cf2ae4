package com.adobe.symposium2017.utils;

/**
 * Unboxes nullable values, giving the type's zero value for null.
 */
public final class PrimitiveUtils {
    private PrimitiveUtils() {}

    public static boolean safeAssign(Boolean value) {
        return value != null && value;
    }

    public static int safeAssign(Integer value) {
        return value == null ? 0 : value;
    }

    public static float safeAssign(Float value) {
        return value == null ? 0f : value;
    }
}
