/*
 * Runs Runnables on a cached thread pool owned by a bound Android Service. If _service is set,
 * execute hands the task straight to the service. Otherwise it queues the task and starts a single
 * bind through connectToAndroidService, and _connecting stops later calls from binding again while
 * that bind is pending. Both methods synchronize on the executor, so checking the service,
 * queueing and binding happen as one step for each caller.
 */
package com.adobe.symposium2017.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class AndroidServiceExecutor implements Executor
{
    /**
     * Android Service that runs the submitted tasks on its executor
     */
    public static final class AndroidService extends Service
    {
        /**
         * Returned from onBind; it declares no methods of its own.
         */
        public class Binder extends android.os.Binder
        {

        }

        /**
         * A cached pool reuses idle threads and makes a new thread when none is free, so submitted
         * tasks run concurrently with no fixed upper limit.
         */
        private Executor _executor = Executors.newCachedThreadPool();
        private Binder _binder = new Binder();

        @Override
        public IBinder onBind(Intent intent)
        {
            return _binder;
        }

        public void execute(Runnable command)
        {
            _executor.execute(command);
        }
    }

    private Set<Runnable> _runningTasks;
    private Context _context;
    private ServiceConnection _serviceConnection;
    private AndroidService _service;
    /**
     * Set only after bindService succeeds, so while a bind is pending later execute calls just
     * queue their tasks.
     */
    private boolean _connecting;
    private BlockingQueue<Runnable> _queue = new LinkedBlockingQueue<Runnable>();

    @Override
    public synchronized void execute(Runnable runnable) {
        if (_service != null)
        {
            _runningTasks.add(runnable);
            _service.execute(runnable);
        }
        else
        {
            // Queue the task until the service is bound
            _queue.add(runnable);
            if (!_connecting)
            {
                connectToAndroidService();
            }
        }
    }

    private synchronized void connectToAndroidService()
    {
        if (_service == null)
        {
            Intent serviceIntent = new Intent(_context, AndroidService.class);
            // If bindService returns false, the task already added to _queue stays there, the
            // exception reaches the caller of execute, and _connecting stays false so the next
            // execute tries to bind again.
            if (!_context.bindService(serviceIntent, _serviceConnection, Context.BIND_AUTO_CREATE))
            {
                throw new IllegalStateException("Unable to bind to background service!");
            } else
            {
                _connecting = true;
            }
        }
    }
}
