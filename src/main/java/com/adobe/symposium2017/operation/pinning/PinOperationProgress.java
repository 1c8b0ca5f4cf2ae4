/*
 * Progress holder with a fixed maximum and a volatile current value, so one thread can update
 * progress while another reads it.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress {

    private final long _maxProgress;
    private volatile long _currentProgress;

    public PinOperationProgress(long maxProgress) {
        _maxProgress = maxProgress;
    }

    @Override
    public long getMaxProgress() {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress() {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent() {
        // Returns a fraction rather than a hundred-based value: 25 of 200 gives 0.125. A maximum
        // of 0 gives NaN or Infinity from the double division.
        return (double)_currentProgress / (double)_maxProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        _currentProgress = currentProgress;
    }
}
