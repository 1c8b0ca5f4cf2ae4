package com.adobe.symposium2017.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

/**
 * Tracks the time interval of the execution of a section of code.
 */
public class DpsTimeTracker {

    /**
     * Holds one start time per instance, so start/end pairs on the same tracker must not overlap.
     */
    private long _startTime = 0;

    private final String _description;
    private final boolean _uiThreadOnly;
    private final int _durThreshold;

    /**
     *
     * @param description The name/description of the timeTracker.
     * @param uiThreadOnly should the tracking occurs only on UI thread?
     * @param durThreshold Only log if the duration execeeds this threshold value (unit is milliseconds)
     */
    public DpsTimeTracker(String description, boolean uiThreadOnly, int durThreshold) {
        _description = description;
        _uiThreadOnly = uiThreadOnly;
        _durThreshold = durThreshold;
    }

    public void start() {
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            // uptimeMillis stops counting during deep sleep, so a suspended device does not
            // inflate the interval.
            _startTime = SystemClock.uptimeMillis();
        }
    }

    public void end() {
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            boolean logIt = true;
            if (_uiThreadOnly && Looper.getMainLooper() != Looper.myLooper()) {
                logIt = false;
            }

            if (logIt) {
                // E.g. start at 1000 ms and end at 1020 ms gives 20, which is logged with a
                // threshold of 17; an interval equal to the threshold is logged too.
                long dur = SystemClock.uptimeMillis() - _startTime;
                if (dur >= _durThreshold) {
                    DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms", _description, dur);
                }
            }
        }
    }
}
