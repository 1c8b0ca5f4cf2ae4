/*
 * Runs file downloads on a shared thread pool whose size follows the current network type.
 * createDownload checks its arguments, reuses or creates one DpsDownloadRunnable per destination
 * path, and wraps it in a new DpsDownloadTask bound to the caller's response. resumeTaskRunnable
 * submits a runnable to the pool and records its Future. stopTaskRunnable cancels that Future, and
 * cancelTaskRunnable also forgets the path so that a later createDownload builds a fresh runnable.
 * The constructor and a network-change handler both call adjustThreadPoolSize, which sets the
 * static pool sizes and resizes the pool once it exists.
 */
package com.adobe.symposium2017.downloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.NameValuePair;
import com.adobe.symposium2017.utils.NetworkUtils;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadManager {

    /**
     * Used only with the zero keep-alive passed to the executor.
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
    /**
     * Static, so the sizes are shared by every instance; both start at 16 and are rewritten by
     * adjustThreadPoolSize before the pool is built.
     */
    private static int _corePoolSize = 16;
    private static int _maxPoolSize = 16;
    /**
     * An unbounded deque, so the executor never starts threads beyond the core size; once every
     * core thread is busy, extra downloads wait here.
     */
    private final BlockingQueue<Runnable> _downloadWorkQueue;
    /**
     * Keys are downloadToFile.toString(), so tasks for the same destination share a single
     * runnable.
     */
    private final Map<String, DpsDownloadRunnable> _currentRunnableMap;
    /**
     * Holds the Future from the most recent submission of each runnable; stopTaskRunnable uses it
     * to cancel.
     */
    private final ConcurrentMap<DpsDownloadRunnable, Future<?>> _submittedRunnableMap;
    private final ThreadPoolExecutor _downloadThreadPool;
    private final ConnectivityManager _connectivityMgr;
    @Inject
    DpsDownloadRunnableFactory _downloadRunnableFactory;
    @Inject
    LoggingService _loggingService;
    @Inject
    NetworkUtils _networkUtils;

    /**
     * Resizes the pool only when the new NetworkInfo is a different object from the old one and
     * reports itself connected; a disconnect leaves the current sizes unchanged.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            NetworkInfo oldInfo = (NetworkInfo) data.getOldValue();
            NetworkInfo thisInfo = (NetworkInfo) data.getNewValue();
            if (thisInfo != oldInfo) {
                if (thisInfo != null && thisInfo.isConnected()) {
                    int type = thisInfo.getType();
                    int subType = thisInfo.getSubtype();
                    adjustThreadPoolSize(type, subType);
                }
            }
        }
    };

    @Inject
    public DpsDownloadManager() {
        // Injection must come first, because _networkUtils is dereferenced further down when the
        // handler is registered.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        Context context = MainApplication.getApplication().getApplicationContext();
        // With no context there is no ConnectivityManager and no active network, so the pool keeps
        // the static sizes.
        _connectivityMgr = context == null
                ? null
                : (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = _connectivityMgr == null
                ? null
                : _connectivityMgr.getActiveNetworkInfo();

        if( null != activeNetwork )
        {
            // _downloadThreadPool is still null here, so adjustThreadPoolSize only sets the static
            // sizes, which the executor below is then built with.
            adjustThreadPoolSize(activeNetwork.getType(), activeNetwork.getSubtype());
        }

        _downloadWorkQueue = new LinkedBlockingDeque<Runnable>();
        // Keep-alive 0 ms with core equal to max means idle threads are never reclaimed for
        // exceeding the core size.
        _downloadThreadPool = new ThreadPoolExecutor(_corePoolSize, _maxPoolSize, 0L, KEEP_ALIVE_TIME_UNIT, _downloadWorkQueue);
        _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        _currentRunnableMap = new ConcurrentHashMap<String, DpsDownloadRunnable>();
        _submittedRunnableMap = new ConcurrentHashMap<DpsDownloadRunnable, Future<?>>();
    }

    public DpsDownloadTask createDownload(
        URL pkgUrl,
        File downloadToTempFile,
        File downloadToFile,
        String md5Checksum,
        List<NameValuePair> authHeaders,
        Entity entity,
        Collection collection,
        boolean isThumbnail,
        IDpsDownloadTaskResponse downloadResponse)
    {
        // Checks in order URL, temp file, destination, response; only the first null is reported.
        // The checksum, headers, entity and collection are not checked.
        String validationErrorStr = null;
        if (null == pkgUrl) {
            validationErrorStr = "url parameter passed to DpsDownloadManager.createDownload is null";
        } else if (null == downloadToTempFile) {
            validationErrorStr = "temp parameter passed to DpsDownloadManager.createDownload is null";
        } else if (null == downloadToFile) {
            validationErrorStr = "destination parameter passed to DpsDownloadManager.createDownload is null";
        } else if (null == downloadResponse) {
            validationErrorStr = "response parameter passed to DpsDownloadManager.createDownload is null";
        }

        DpsDownloadTask task = null;
        // On a validation failure the error is logged and sent as a DownloadError/missingData
        // event, and the method returns null.
        if( null != validationErrorStr ) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, validationErrorStr);

            _loggingService.createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.DownloadError)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.missingData)
                    .setMessage(validationErrorStr)
                    .send();
        }
        else {
            DpsDownloadRunnable taskRunnable;

            // Holding the manager's lock makes the lookup and insert atomic with
            // cancelTaskRunnable. For example, two calls naming the same destination file get one
            // shared runnable but two separate tasks.
            synchronized (this) {
                String toFileString = downloadToFile.toString();
                taskRunnable = _currentRunnableMap.get(toFileString);
                if (null == taskRunnable) {
                    taskRunnable = _downloadRunnableFactory.createRunnable(this, pkgUrl, downloadToTempFile, downloadToFile,
                            md5Checksum, authHeaders, entity, collection, isThumbnail);
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createRunnable(%d)", taskRunnable.hashCode());
                    _currentRunnableMap.put(toFileString, taskRunnable);
                }
            }

            // The task attaches itself to the runnable in its constructor; this happens outside
            // the lock.
            task = new DpsDownloadTask(taskRunnable, downloadResponse);
            DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createDownload(task=%d, runnable=%d)", task.hashCode(), taskRunnable.hashCode());
        }
        return task;
    }

    /**
     * Each call submits again and overwrites the stored Future, so only the latest submission can
     * be cancelled through stopTaskRunnable.
     */
    void resumeTaskRunnable(DpsDownloadRunnable taskRunnable) {
        synchronized (this) {
            Future<?> asyncFuture = _downloadThreadPool.submit(taskRunnable);
            _submittedRunnableMap.put(taskRunnable, asyncFuture);
        }
    }

    void stopTaskRunnable(DpsDownloadRunnable taskRunnable) {
        synchronized (this) {
            // The entry is removed whether or not the Future has finished, so a second stop for
            // the same runnable does nothing.
            Future<?> asyncFuture = _submittedRunnableMap.get(taskRunnable);
            if (null != asyncFuture) {
                _submittedRunnableMap.remove(taskRunnable);
                if (!asyncFuture.isDone() && !asyncFuture.isCancelled()) {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.stopTaskRunnable(%d)", taskRunnable.hashCode());
                    // cancel(true) interrupts a worker that is running the download, or keeps a
                    // queued one from ever starting.
                    asyncFuture.cancel(true);
                    _downloadThreadPool.remove(taskRunnable);
                }
            }
        }
    }

    void cancelTaskRunnable(DpsDownloadRunnable taskRunnable) {
        synchronized (this) {
            // Removing the path first means a concurrent createDownload for that destination
            // cannot be handed the runnable being cancelled; the nested lock in stopTaskRunnable
            // re-enters the same monitor.
            String toFileString = taskRunnable.getDownloadToFile().toString();
            _currentRunnableMap.remove(toFileString);
            stopTaskRunnable(taskRunnable); // stop the one that's running and in the _submittedRunnableMap.
        }
    }

    /**
     * Maps the network to a pool size: the listed slower mobile subtypes give 4, HSPA variants and
     * LTE give 16, and any non-mobile type gives 16. For example, EDGE gives 4 and Wi-Fi gives 16.
     * A mobile subtype not listed leaves the previous sizes in place.
     */
    void adjustThreadPoolSize(int type, int subType) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                switch(subType)
                {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    {
                        // slower mobile networks
                        _corePoolSize = 4;
                        _maxPoolSize = 4;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    {
                        // 3G
                        _corePoolSize = 16;
                        _maxPoolSize = 16;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    {
                        // 4G
                        _corePoolSize = 16;
                        _maxPoolSize = 16;
                        break;
                    }
                }
                break;
            // non-mobile connections
            default:
                _corePoolSize = 16;
                _maxPoolSize = 16;
                break;
        }

        // ThreadPoolExecutor rejects a maximum below the core size, so when growing the maximum is
        // raised first, and when shrinking the core is lowered first. For example, going from 16
        // to 4 sets core to 4 and then max to 4; going from 4 to 16 sets max to 16 and then core
        // to 16.
        if(_downloadThreadPool != null) {
            if (_downloadThreadPool.getCorePoolSize() != _corePoolSize) {
                if (_maxPoolSize > _downloadThreadPool.getMaximumPoolSize()) {
                    _downloadThreadPool.setMaximumPoolSize(_maxPoolSize);
                    _downloadThreadPool.setCorePoolSize(_corePoolSize);
                } else {
                    _downloadThreadPool.setCorePoolSize(_corePoolSize);
                    _downloadThreadPool.setMaximumPoolSize(_maxPoolSize);
                }
            }
        }
    }
}
