package com.adobe.symposium2017.utils.concurrent;

import java.util.concurrent.Executor;

/**
 * Runs the tasks of a {@link TaskQueue} on an executor, at most a given number at a time, in the
 * order the queue returns them. It can be paused; running tasks then finish, but no new one starts.
 */
public class TaskScheduler<T extends Runnable> {
    private final Executor _executor;
    private final TaskQueue<T> _queue;
    private final int _maxConcurrent;
    private int _running = 0;
    private boolean _paused = false;

    public TaskScheduler(Executor executor, TaskQueue<T> queue, int maxConcurrent) {
        _executor = executor;
        _queue = queue;
        _maxConcurrent = maxConcurrent;
    }

    /**
     * Adds the task to the queue and starts tasks while there is room.
     */
    public void schedule(T task) {
        _queue.add(task);
        startTasks();
    }

    public synchronized void pause() {
        _paused = true;
    }

    public void resume() {
        synchronized (this) {
            _paused = false;
        }
        startTasks();
    }

    private void startTasks() {
        while (true) {
            final T task;
            synchronized (this) {
                if (_paused || _running >= _maxConcurrent) {
                    return;
                }
                task = _queue.poll();
                if (task == null) {
                    return;
                }
                _running++;
            }
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        synchronized (TaskScheduler.this) {
                            _running--;
                        }
                        startTasks();
                    }
                }
            });
        }
    }
}
