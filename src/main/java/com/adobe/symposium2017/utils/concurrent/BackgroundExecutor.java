package com.adobe.symposium2017.utils.concurrent;

import android.os.Process;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's shared pool for background work. It grows on demand rather than queueing, so
 * a task that waits on other tasks of this pool (a latch over sub-operations) cannot starve them.
 * Idle threads beyond the core ones die after 30 seconds.
 */
@Singleton
public class BackgroundExecutor extends ThreadPoolExecutor {
    private static final int CORE_THREADS = 4;

    @Inject
    public BackgroundExecutor() {
        super(CORE_THREADS, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("Background"));
    }

    /**
     * Names the threads "{prefix}-{n}" and runs them at background priority.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final String _prefix;
        private final AtomicInteger _count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            _prefix = prefix;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            }, _prefix + "-" + _count.incrementAndGet());
        }
    }
}
