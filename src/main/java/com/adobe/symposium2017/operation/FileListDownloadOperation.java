package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTaskStatus;
import com.adobe.symposium2017.downloadmanager.IDpsDownloadTaskResponse;
import com.adobe.symposium2017.entitlement.EdgeAuthToken;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.utils.NameValuePair;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Downloads a list of files into a purgeable's root through the DpsDownloadManager. Subclasses
 * queue files in startDownloads with prepareAndStartDownload; doWork then waits until every queued
 * file is in place. The first failed file fails the operation with its error (a
 * DistributionException carrying the ViewerExceptionCode) and cancels the rest. Byte progress goes
 * to this operation's progress and to the optional DownloadTaskProgressListener.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress>
{
    /**
     * Receives the byte progress of the downloads of the operations it is handed to, typically
     * an OperationBucket that totals them.
     */
    public interface DownloadTaskProgressListener
    {
        /**
         * @param currentDelta bytes received since the last call
         * @param maxDelta     bytes added to (or, negative, removed from) the expected total
         */
        void onDownloadProgress(long currentDelta, long maxDelta);
    }

    @Inject
    EntitlementHelper _entitlementHelper;

    protected final SettingsService _settingsService;

    /**
     * Source path (relative to the root) of every task started by this operation.
     */
    protected final Map<DpsDownloadTask, String> _taskToSourceMap = new ConcurrentHashMap<>();

    private final File _tempRoot;
    private final File _root;
    private final DownloadTaskProgressListener _progressListener;
    private final DpsDownloadManager _downloadManager;
    private final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<>();
    private final Map<DpsDownloadTask, Long> _bytesReceived = new HashMap<>();
    private final Object _lock = new Object();
    private Throwable _failure = null;
    private OperationProgress _downloadProgress = null;

    private final IDpsDownloadTaskResponse _taskResponse = new IDpsDownloadTaskResponse()
    {
        @Override
        public void onTaskStarted(DpsDownloadTask task)
        {
        }

        @Override
        public void onTaskProgress(DpsDownloadTask task, long bytesDownloaded, long bytesTotal)
        {
            long delta;
            synchronized (_lock)
            {
                Long previous = _bytesReceived.put(task, bytesDownloaded);
                delta = bytesDownloaded - (previous == null ? 0 : previous);
            }
            reportProgress(delta, 0);
        }

        @Override
        public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable error)
        {
            onDownloadDone(task, status, error);
        }
    };

    protected FileListDownloadOperation(boolean isStateChanging, File tempRoot, File root, DownloadTaskProgressListener progressListener,
                                        DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor backgroundExecutor,
                                        SettingsService settingsService) throws IOException
    {
        super(isStateChanging);
        _isCancelable = true;
        _isPausable = true;
        if (root == null || tempRoot == null)
            throw new IOException("No storage location for the download");
        _tempRoot = tempRoot;
        _root = root;
        _progressListener = progressListener;
        _downloadManager = downloadManager;
        _settingsService = settingsService;
    }

    protected abstract Purgeable getPurgeable();

    /**
     * Queues the files with prepareAndStartDownload.
     */
    protected abstract void startDownloads() throws Exception;

    /**
     * @return false to skip the file at this href (a file that a subclass names itself, such as a
     *         manifest, is not asked about)
     */
    protected abstract boolean shouldDownload(String source);

    /**
     * @return the progress to report for the files still pending, or null to report none
     */
    protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

    /**
     * Runs once every file is in place, before the operation is COMPLETED.
     */
    protected abstract void onOperationSuccess() throws Throwable;

    protected abstract void onOperationFailure();

    /**
     * Called when one file is in place, before the operation stops waiting for it.
     */
    protected void onDownloadTaskSuccess(DpsDownloadTask downloadTask)
    {
    }

    @Override
    protected void doWork() throws Throwable
    {
        checkForInterruption();
        try
        {
            startDownloads();
        }
        catch (Throwable t)
        {
            cancelPendingDownloads();
            throw t;
        }

        HashMap<File, DpsDownloadTask> pending;
        synchronized (_lock)
        {
            pending = new HashMap<>(_pendingDownloads);
        }
        OperationProgress progress = getOperationProgress(pending);
        if (progress != null)
        {
            long received = 0;
            synchronized (_lock)
            {
                _downloadProgress = progress;
                for (DpsDownloadTask task : pending.values())
                {
                    Long bytes = _bytesReceived.get(task);
                    received += bytes == null ? 0 : bytes;
                }
            }
            if (progress instanceof FileListDownloadProgress)
                ((FileListDownloadProgress) progress).addProgress(received, 0);
            if (_progressListener != null)
                _progressListener.onDownloadProgress(received, progress.getMaxProgress());
            updateProgress(progress);
        }

        Throwable failure;
        synchronized (_lock)
        {
            while (!_pendingDownloads.isEmpty() && _failure == null && !isCancelRequested())
                _lock.wait();
            failure = _failure;
        }

        if (failure != null || isCancelRequested())
            cancelPendingDownloads();
        if (failure != null)
            throw failure;
        checkForInterruption();
    }

    /**
     * Starts the download of href, resolved against the base URL, into the root given to the
     * constructor, unless shouldDownload skips the href.
     */
    protected DpsDownloadTask prepareAndStartDownload(String baseUrl, String href, String md5, boolean skipIfPresent,
                                                      Entity entity, Collection parentCollection, boolean isThumbnail) throws IOException
    {
        if (!shouldDownload(href))
            return null;
        String url = new URL(new URL(baseUrl), href).toString();
        return prepareAndStartDownload(url, _tempRoot, _root, href, md5, skipIfPresent, entity, parentCollection, isThumbnail);
    }

    /**
     * Starts the download of url into root/source (through tempRoot/source). A url ending in "/"
     * is a folder that source is resolved against.
     *
     * @param skipIfPresent true to skip the file when root/source already exists
     * @return the started task, or null if the file was skipped
     */
    protected DpsDownloadTask prepareAndStartDownload(String url, File tempRoot, File root, String source, String md5, boolean skipIfPresent,
                                                      Entity entity, Collection parentCollection, boolean isThumbnail) throws IOException
    {
        File destination = new File(root, source);
        if (skipIfPresent && destination.exists())
            return null;

        URL downloadUrl = url.endsWith("/") ? new URL(new URL(url), source.startsWith("/") ? source.substring(1) : source) : new URL(url);
        List<NameValuePair> headers = getAuthHeaders(entity, parentCollection, isThumbnail);

        DpsDownloadTask task = _downloadManager.createDownload(downloadUrl, new File(tempRoot, source), destination, md5,
                headers, entity, parentCollection, isThumbnail, _taskResponse);
        if (task == null)
            throw new IOException("Could not create the download of " + downloadUrl);

        _taskToSourceMap.put(task, source);
        synchronized (_lock)
        {
            _pendingDownloads.put(destination, task);
        }
        if (getState() == OperationState.PAUSED)
            task.pause();
        else
            task.start();
        return task;
    }

    @Override
    public boolean cancel()
    {
        if (!super.cancel())
            return false;
        synchronized (_lock)
        {
            _lock.notifyAll();
        }
        return true;
    }

    @Override
    public boolean pause()
    {
        if (!super.pause())
            return false;
        for (DpsDownloadTask task : getPendingTasks())
            task.pause();
        return true;
    }

    @Override
    public boolean resume()
    {
        if (!super.resume())
            return false;
        for (DpsDownloadTask task : getPendingTasks())
            task.resume();
        return true;
    }

    /**
     * Runs the success or failure hook before the final state is set; a failing success hook
     * fails the operation.
     */
    @Override
    protected void triggerCompletion() throws OperationException
    {
        OperationState state = getState();
        if (state == OperationState.ACTIVE || state == OperationState.PAUSED)
        {
            try
            {
                onOperationSuccess();
            }
            catch (Throwable t)
            {
                DpsLog.e(DpsLogCategory.DOWNLOAD, t, "Download success handling failed: %s", this);
                setState(OperationState.FAILED, t);
                onOperationFailure();
            }
        }
        else if (state == OperationState.FAILED)
        {
            onOperationFailure();
        }
        super.triggerCompletion();
    }

    private List<DpsDownloadTask> getPendingTasks()
    {
        synchronized (_lock)
        {
            return new ArrayList<>(_pendingDownloads.values());
        }
    }

    private void cancelPendingDownloads()
    {
        for (DpsDownloadTask task : getPendingTasks())
        {
            task.cancel();
            task.release();
        }
        synchronized (_lock)
        {
            _pendingDownloads.clear();
        }
    }

    private List<NameValuePair> getAuthHeaders(Entity entity, Collection parentCollection, boolean isThumbnail)
    {
        if (_entitlementHelper == null || entity == null)
            return null;
        EdgeAuthToken token = isThumbnail
                ? _entitlementHelper.fetchThumbnailEdgeAuthToken(entity)
                : _entitlementHelper.fetchContentEdgeAuthToken(entity, parentCollection);
        return token == null ? null : token.getHeaders();
    }

    private void onDownloadDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable error)
    {
        File destination = task.getDownloadToFile();
        synchronized (_lock)
        {
            if (_pendingDownloads.get(destination) != task)
                return;
        }
        if (status == DpsDownloadTaskStatus.SUCCEEDED)
        {
            try
            {
                onDownloadTaskSuccess(task);
            }
            catch (RuntimeException e)
            {
                status = DpsDownloadTaskStatus.FAILED;
                error = e;
            }
        }
        synchronized (_lock)
        {
            _pendingDownloads.remove(destination);
            _bytesReceived.remove(task);

            if (status == DpsDownloadTaskStatus.FAILED && _failure == null)
            {
                _failure = error != null ? error
                        : new OperationException(ViewerExceptionCode.UNKNOWN_ERROR, "Download failed: " + destination);
            }
            else if (status == DpsDownloadTaskStatus.CANCELLED && _failure == null && !isCancelRequested())
            {
                _failure = new CancellationException("Download cancelled: " + destination);
            }
            _lock.notifyAll();
        }
        task.release();
        if (status == DpsDownloadTaskStatus.FAILED)
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Download failed for %s: %s (%s)", getThreadDescription(), destination, error);
    }

    private void reportProgress(long currentDelta, long maxDelta)
    {
        if (currentDelta == 0 && maxDelta == 0)
            return;
        OperationProgress progress;
        synchronized (_lock)
        {
            progress = _downloadProgress;
        }
        if (progress == null)
            return;
        if (progress instanceof FileListDownloadProgress)
            ((FileListDownloadProgress) progress).addProgress(currentDelta, maxDelta);
        if (_progressListener != null)
            _progressListener.onDownloadProgress(currentDelta, maxDelta);
        updateProgress(progress);
    }
}
