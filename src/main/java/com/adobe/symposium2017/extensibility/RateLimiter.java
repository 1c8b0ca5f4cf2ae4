package com.adobe.symposium2017.extensibility;

import android.support.v4.util.CircularArray;

/**
 * Allows at most _limit calls within any _timespan seconds. Timestamps are stored newest-first, so
 * getLast is always the oldest one kept. A rejected call is not recorded.
 */
public class RateLimiter {

    public final int _limit;
    public final int _timespan;
    public final CircularArray<Long> _timestamps = new CircularArray<>();

    public RateLimiter(int limit, int timespan) {
        _limit = limit;
        _timespan = timespan;
    }

    public boolean isLimited() {
        long now = System.nanoTime();

        // Wait, do we really have that many outstanding requests?
        if (_timestamps.size() >= _limit) {

            // Yeah, but are they all recent?
            long oldest = _timestamps.getLast();
            // The long literal makes the window arithmetic run in long. For example, a timespan of
            // 60 gives 60,000,000,000 ns.
            if (now - oldest < _timespan * 1000000000L) {

                // Yup, so we've hit the limit.
                return true;
            }

            // Nope, the oldest is too long ago.  Forget about it.
            _timestamps.popLast();
        }

        // Log the time of this request.
        _timestamps.addFirst(now);
        // Only one old entry is dropped per call before one is added, so the buffer never grows
        // past _limit.
        return false;
    }

}
