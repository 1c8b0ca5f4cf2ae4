package com.adobe.symposium2017.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for running code on the main (UI) thread.
 */
@Singleton
public class ThreadUtils {
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {}

    /**
     * @return true when called on the main thread
     */
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the runnable at once when called on the main thread, otherwise posts it there.
     */
    public void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            _mainHandler.post(runnable);
        }
    }

    /**
     * Always posts the runnable to the main thread, even from it.
     *
     * @param delayMillis   delay before it runs
     * @param removePending true to drop earlier posts of the same runnable that have not run yet,
     *                      so repeated requests run it once
     */
    public void postOnUiThread(Runnable runnable, long delayMillis, boolean removePending) {
        if (removePending) {
            _mainHandler.removeCallbacks(runnable);
        }
        _mainHandler.postDelayed(runnable, delayMillis);
    }
}
