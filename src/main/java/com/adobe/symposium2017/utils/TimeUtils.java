package com.adobe.symposium2017.utils;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Clock access behind an injectable object, so time can be controlled in tests.
 */
@Singleton
public class TimeUtils {
    @Inject
    public TimeUtils() {}

    /**
     * @return nanoseconds since boot, including deep sleep
     */
    public long getElapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
