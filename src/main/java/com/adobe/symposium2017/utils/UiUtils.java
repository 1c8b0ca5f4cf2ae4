package com.adobe.symposium2017.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

/**
 * Unit conversions for layout values.
 */
public final class UiUtils {
    private UiUtils() {}

    public static int dpToPx(DisplayMetrics metrics, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Converts a layout dimension string to pixels: "12px", "12dp"/"12dip", "5%" (of
     * referenceSize), or a bare number taken as dp.
     *
     * @return the pixels, or defaultValue when the string is null or unreadable
     */
    public static int dimensionalStringToPx(String value, int defaultValue, int referenceSize, DisplayMetrics metrics) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        String text = value.trim().toLowerCase();
        try {
            if (text.endsWith("%")) {
                return Math.round(Float.parseFloat(text.substring(0, text.length() - 1).trim()) * referenceSize / 100f);
            } else if (text.endsWith("px")) {
                return Math.round(Float.parseFloat(text.substring(0, text.length() - 2).trim()));
            }
            String number = text.endsWith("dip") ? text.substring(0, text.length() - 3)
                    : text.endsWith("dp") ? text.substring(0, text.length() - 2) : text;
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(number.trim()), metrics));
        } catch (NumberFormatException e) {
            DpsLog.w(DpsLogCategory.UTILS, "Unreadable dimension \"%s\"", value);
            return defaultValue;
        }
    }
}
