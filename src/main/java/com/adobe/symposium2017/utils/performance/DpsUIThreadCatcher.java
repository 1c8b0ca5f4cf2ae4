package com.adobe.symposium2017.utils.performance;

import android.os.Looper;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

/**
 * Utility that logs if a call is made on the UI thread, and prints out a part of its caller.
 * The amount of caller prints out is controlled by STACK_BEGIN_INDEX and STACK_DEPTH
 */
@SuppressWarnings("WeakerAccess")
public class DpsUIThreadCatcher {

    private static int STACK_DEPTH = 4;
    private static int STACK_BEGIN_INDEX = 3;

    /**
     * Does nothing off the main thread or when PERFORMANCE logging is off.
     */
    public static void catchMeIfYouCan() {

        if (!DpsLogCategory.PERFORMANCE.isEnabled()) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            int stackStartIndex = STACK_BEGIN_INDEX;
            // With the defaults, frames 3 to 6 are read: frame 3 is reported as the caller and
            // frames 4 to 6 are printed raw. A stack shorter than 7 frames throws.
            int _stackEndIndex = STACK_BEGIN_INDEX + STACK_DEPTH;

            StackTraceElement[] stes = Thread.currentThread().getStackTrace();

            int stackIndex = stackStartIndex;
            StackTraceElement e = stes[stackIndex++];
            String methodName = e.getMethodName();
            String className = e.getClassName();

            DpsLog.w(DpsLogCategory.PERFORMANCE, "DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is called on UI thread", className, methodName);

            // log the remaining frames of the caller's stack
            for (; stackIndex < _stackEndIndex; stackIndex++) {
                DpsLog.w(DpsLogCategory.PERFORMANCE, stes[stackIndex].toString());
            }
        }
    }
}
