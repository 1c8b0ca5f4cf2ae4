package com.adobe.symposium2017.operation;

/**
 * OperationTaskType represents a grouping of Operations that are scheduled as a group. These groupings
 * can be assigned a priority, throttling and retry behavior.
 */
public enum OperationTaskType {
    /**
     * Arguments are throttle duration (ns), enabled, low priority and retry non-terminal failures.
     * 70000000000 ns is 70 s, and the next two are 10 s and 30 s. A zero duration turns throttling
     * off.
     */
    CARD_PREFETCH(70000000000L, true, true, false),
    COLLECTION_SHARED_RESOURCE_UPDATE_CHECK(10000000000L, true, true, false),
    SHARED_RESOURCE_UPDATE_CHECK(30000000000L, true, true, false),
    DYNAMIC_BANNER_DOWNLOAD(0, true, false, true);

    private volatile long _throttleDurationNs;
    private final boolean _isEnabled;
    private final boolean _isLowPriority;
    private final boolean _isRetryNonTerminalFailuresEnabled;

    OperationTaskType(long throttleDurationNs, boolean isEnabled, boolean isLowPriority, boolean isRetryNonTerminalFailuresEnabled) {
        _throttleDurationNs = throttleDurationNs;
        _isEnabled = isEnabled;
        _isLowPriority = isLowPriority;
        _isRetryNonTerminalFailuresEnabled = isRetryNonTerminalFailuresEnabled;
    }

    /**
     * @return Whether tasks of this type are to be executed.
     */
    public boolean isEnabled() {
        return _isEnabled;
    }

    /*
     * @return Whether tasks of this type are low priority.
     */
    public boolean isLowPriority() {
        return _isLowPriority;
    }


    /**
     * @return Whether or not failed operations of this type should be queued to be retried later.
     */
    public boolean isRetryNonTerminalFailuresEnabled() {
        return _isRetryNonTerminalFailuresEnabled;
    }

    /**
     * @return Minimum duration (in ns) between identical Operations.
     * Operations of the same type will be throttled if they are requested in shorter durations of time than this value.
     */
    public long getThrottleDurationNs() {
        return _throttleDurationNs;
    }
}
