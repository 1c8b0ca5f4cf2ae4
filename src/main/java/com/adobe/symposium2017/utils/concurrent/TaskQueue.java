package com.adobe.symposium2017.utils.concurrent;

/**
 * The queue a {@link TaskScheduler} feeds and drains.
 */
public interface TaskQueue<T> {
    /**
     * Adds a task to the queue.
     *
     * @return true if it was added
     */
    boolean add(T item);

    /**
     * Removes and returns the next task, or null when the queue is empty.
     */
    T poll();
}
