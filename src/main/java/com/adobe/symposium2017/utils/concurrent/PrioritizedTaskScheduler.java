package com.adobe.symposium2017.utils.concurrent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor, at most a given number at a time, always starting the waiting task
 * with the greatest priority (ties in arrival order). Scheduling a task that is still waiting
 * again only changes its priority.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable> {
    private final Executor _executor;
    private final int _maxConcurrent;
    private final Map<T, P> _waiting = new LinkedHashMap<>();
    private int _running = 0;

    public PrioritizedTaskScheduler(Executor executor, int maxConcurrent) {
        _executor = executor;
        _maxConcurrent = maxConcurrent;
    }

    /**
     * Queues the task with the given priority, or updates the priority of a waiting task.
     */
    public void schedule(T task, P priority) {
        synchronized (this) {
            _waiting.put(task, priority);
        }
        startTasks();
    }

    private void startTasks() {
        while (true) {
            T next = null;
            synchronized (this) {
                if (_running >= _maxConcurrent || _waiting.isEmpty()) {
                    return;
                }
                P best = null;
                for (Map.Entry<T, P> entry : _waiting.entrySet()) {
                    if (next == null || entry.getValue().compareTo(best) > 0) {
                        next = entry.getKey();
                        best = entry.getValue();
                    }
                }
                _waiting.remove(next);
                _running++;
            }
            final T task = next;
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        synchronized (PrioritizedTaskScheduler.this) {
                            _running--;
                        }
                        startTasks();
                    }
                }
            });
        }
    }
}
