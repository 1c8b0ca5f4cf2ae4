package com.adobe.symposium2017.utils.performance;

/**
 * Wraps the execution of a {@link Runnable} with a {@link DpsTimeTracker}, to emit a log if the time interval is above a threshold.
 */
public class DpsRunnable implements Runnable {

    /**
     * Only log the execution of the {@link java.lang.Runnable} if the amount of time it takes to execute it
     * goes above the threshold (in milliseconds).
     *
     * For threads that track the UI thread (e.g. For measuring if the UI thread is holding up for too long),
     * you should select a tight threshold (e.g. 16 millisecond)
     *
     * For threads that are background threads where you're tracking for execution time in general,
     * you should select a higher threshold (e.g. 500 millisecond)
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int EXECUTION_THRESHOLD = 17;

    private final Runnable _runnable;
    private final DpsTimeTracker _timeTracker;

    /**
     * The tracker is built once, so its description uses the wrapped class name, and it logs only
     * when run on the main thread.
     */
    public DpsRunnable(Runnable runnable) {
        _runnable = runnable;
        _timeTracker = new DpsTimeTracker("DpsRunnable: "+ _runnable.getClass().getName(), true, EXECUTION_THRESHOLD);
    }

    @Override
    public void run() {
        // If the wrapped run() throws, end() is not reached and nothing is logged.
        _timeTracker.start();
        _runnable.run();
        _timeTracker.end();
    }
}
