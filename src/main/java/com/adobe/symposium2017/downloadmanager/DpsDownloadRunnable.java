/*
 * Tasks drive the download through start, resume, pause and cancel, and the manager runs run() on
 * its pool. run() tells each attached task it started, streams the body into the temp file while
 * hashing it, checks length and md5, and then moves the file into place. finish() records the
 * outcome under the object lock, so a later resume only replays it to the asking task. Task list,
 * submission flag and outcome are guarded by this, while _runLock only keeps two runs from
 * overlapping. Task callbacks always get a copy of the list, made outside the lock.
 */
package com.adobe.symposium2017.downloadmanager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.ExceptionUtils;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NameValuePair;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashingOutputStream;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a temp file and then moves it to its destination, on the manager's pool.
 * Several DpsDownloadTasks may share it; they are told when it starts, how far it got and how it
 * ended. A finished runnable reports its result to tasks that start later. When every task is
 * paused (or cancelled) the running download is stopped; it starts over on resume. An HTTP error
 * or a dropped connection ends in FAILED with a DistributionException (NOT_FOUND for 404,
 * BAD_RESPONSE for other codes or a wrong md5, NETWORK_UNAVAILABLE for lost connections).
 */
public class DpsDownloadRunnable implements Runnable {

    /**
     * Size of each read; progress goes out at most once per PROGRESS_STEP bytes, so with full 16
     * KiB reads that is every fourth read (65536 bytes).
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final long PROGRESS_STEP = 64 * 1024;

    /**
     * Filled by the graph injection in the constructor; download() needs both.
     */
    @Inject
    HttpUtils _httpUtils;
    @Inject
    ExceptionUtils _exceptionUtils;

    private final DpsDownloadManager _downloadManager;
    private final URL _url;
    private final File _downloadToTempFile;
    private final File _downloadToFile;
    private final String _md5Checksum;
    private final List<NameValuePair> _authHeaders;
    private final Entity _entity;
    /**
     * Guarded by this; callbacks iterate over getTasks() copies, so a task may attach or detach
     * from inside a callback.
     */
    private final List<DpsDownloadTask> _tasks = new ArrayList<>();
    private final Object _runLock = new Object();
    /**
     * True from the submission in resume() until stopIfUnwanted() clears it, so only one run is
     * queued at a time.
     */
    private boolean _isSubmitted = false;
    /**
     * Non-null once finished; never cleared, so every later resume() reports this outcome instead
     * of downloading again.
     */
    private DpsDownloadTaskStatus _doneStatus = null;
    private Throwable _doneError = null;

    public DpsDownloadRunnable(DpsDownloadManager downloadManager, URL url, File downloadToTempFile, File downloadToFile, String md5Checksum,
                               List<NameValuePair> authHeaders, Entity entity, Collection collection, boolean isThumbnail) {
        // Injection comes first so the injected fields are set before any use.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _downloadManager = downloadManager;
        _url = url;
        _downloadToTempFile = downloadToTempFile;
        _downloadToFile = downloadToFile;
        _md5Checksum = md5Checksum;
        _authHeaders = authHeaders;
        _entity = entity;
    }

    public File getDownloadToFile() {
        return _downloadToFile;
    }

    synchronized void attachTask(DpsDownloadTask task) {
        _tasks.add(task);
    }

    synchronized void detachTask(DpsDownloadTask task) {
        _tasks.remove(task);
    }

    void start(DpsDownloadTask task) {
        resume(task);
    }

    /**
     * Submits the download unless it is running; a finished one reports its result at once.
     */
    void resume(DpsDownloadTask task) {
        DpsDownloadTaskStatus doneStatus;
        Throwable doneError;
        boolean submit = false;
        // Outcome and submission are read and claimed in one lock, so two tasks resuming at once
        // submit only once.
        synchronized (this) {
            doneStatus = _doneStatus;
            doneError = _doneError;
            if (doneStatus == null && !_isSubmitted) {
                _isSubmitted = true;
                submit = true;
            }
        }
        // The task and manager calls are made outside the lock.
        if (doneStatus != null) {
            task.onTaskRunnableDone(doneStatus, doneError);
        } else if (submit) {
            _downloadManager.resumeTaskRunnable(this);
        }
    }

    void pause(DpsDownloadTask task) {
        stopIfUnwanted(false);
    }

    void cancel(DpsDownloadTask task) {
        // The task is told first; stopIfUnwanted() then reads every attached task's status, this
        // one included.
        task.onTaskRunnableDone(DpsDownloadTaskStatus.CANCELLED, null);
        stopIfUnwanted(true);
    }

    /**
     * Stops the download when no attached task is downloading any more.
     */
    private void stopIfUnwanted(boolean isCancel) {
        boolean allCancelled = true;
        synchronized (this) {
            // Nothing to stop when the download has finished or some task is still DOWNLOADING or
            // UNKNOWN.
            if (_doneStatus != null || isWanted())
                return;
            // With no attached tasks the loop never runs and allCancelled stays true.
            for (DpsDownloadTask task : _tasks)
                allCancelled &= task.getStatus() == DpsDownloadTaskStatus.CANCELLED;
            _isSubmitted = false;
        }
        // Only when every task cancelled does the runnable leave the manager; a plain stop keeps
        // it, so a later resume can submit it again.
        if (isCancel && allCancelled) {
            _downloadManager.cancelTaskRunnable(this);
        } else {
            _downloadManager.stopTaskRunnable(this);
        }
    }

    private synchronized List<DpsDownloadTask> getTasks() {
        return new ArrayList<>(_tasks);
    }

    /**
     * Serialised by _runLock, so a run resumed right after a stop waits for the stopped one to
     * let go of the temp file.
     */
    @Override
    public void run() {
        synchronized (_runLock) {
            for (DpsDownloadTask task : getTasks())
                task.onTaskRunnableStarted();

            try {
                download();
                finish(DpsDownloadTaskStatus.SUCCEEDED, null);
            } catch (InterruptedException e) {
                DpsLog.v(DpsLogCategory.DOWNLOAD, "Download stopped: %s", _url);
            } catch (DistributionException e) {
                finish(DpsDownloadTaskStatus.FAILED, e);
            } catch (IOException e) {
                // A stop interrupts the I/O too; a time-out while still wanted is a failure.
                if (isWanted())
                    finish(DpsDownloadTaskStatus.FAILED, _exceptionUtils.convertIOException(e));
                else
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Download stopped: %s", _url);
            } catch (RuntimeException e) {
                finish(DpsDownloadTaskStatus.FAILED, e);
            }
        }
    }

    /**
     * @return true while an attached task still waits for the download
     */
    private synchronized boolean isWanted() {
        // A task in UNKNOWN status still counts as waiting.
        for (DpsDownloadTask task : _tasks) {
            DpsDownloadTaskStatus status = task.getStatus();
            if (status == DpsDownloadTaskStatus.DOWNLOADING || status == DpsDownloadTaskStatus.UNKNOWN)
                return true;
        }
        return false;
    }

    private void download() throws IOException, InterruptedException, DistributionException {
        DpsLog.v(DpsLogCategory.DOWNLOAD, "Downloading %s to %s (%s)", _url, _downloadToFile, _entity == null ? null : _entity.getId());
        Request.Builder builder = _httpUtils.createRequestBuilder();
        if (_authHeaders != null)
            _httpUtils.setHeaders(builder, _authHeaders);
        Request request = builder.url(_url).build();

        // try-with-resources closes the response on every exit, thrown exceptions included.
        try (Response response = _httpUtils.getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new DistributionException(response.code() == 404 ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE,
                        "Download failed. ", null, _url.toString(), response.code());
            }
            ResponseBody body = response.body();
            // -1 marks an unknown length and turns off the short-read check below.
            long total = body == null ? -1 : body.contentLength();
            File parent = _downloadToTempFile.getParentFile();
            // The second exists() covers a mkdirs() that lost a race with another thread creating
            // the same folder.
            if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists())
                throw new IOException("Could not create " + parent);

            String md5;
            try (InputStream in = body.byteStream();
                 HashingOutputStream out = new HashingOutputStream(Hashing.md5(), new FileOutputStream(_downloadToTempFile))) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long received = 0;
                long reported = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // interrupted() clears the flag; the check runs after each read, so a stop
                    // takes effect at the next chunk, or earlier if the read itself throws.
                    if (Thread.interrupted())
                        throw new InterruptedException();
                    out.write(buffer, 0, count);
                    received += count;
                    // reported trails received; with 16 KiB reads reports go out at 65536, 131072
                    // and so on.
                    if (received - reported >= PROGRESS_STEP) {
                        reported = received;
                        reportProgress(received, total);
                    }
                }
                // A stream that ends early while its length is known is an IOException, which
                // run() turns into FAILED only while the download is still wanted.
                if (total >= 0 && received < total)
                    throw new IOException("Connection closed after " + received + " of " + total + " bytes");
                // The last report always fires; with no known length the total is the byte count,
                // e.g. 100000 of 100000.
                reportProgress(received, total < 0 ? received : total);
                md5 = out.hash().toString();
            }

            // A null or empty checksum skips the check; the hex digest is compared without regard
            // to case, and the temp file is removed on a mismatch.
            if (_md5Checksum != null && !_md5Checksum.isEmpty() && !_md5Checksum.equalsIgnoreCase(md5)) {
                _downloadToTempFile.delete();
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Checksum mismatch. ", null, _url.toString(), response.code());
            }
            moveToDestination();
        }
    }

    private void moveToDestination() throws IOException {
        File parent = _downloadToFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists())
            throw new IOException("Could not create " + parent);
        // The old file is deleted first so neither the rename nor the copy fallback runs into it.
        if (_downloadToFile.exists())
            _downloadToFile.delete();
        // When renameTo fails, for example across file systems, the bytes are copied and the temp
        // file is deleted.
        if (!_downloadToTempFile.renameTo(_downloadToFile)) {
            Files.copy(_downloadToTempFile, _downloadToFile);
            _downloadToTempFile.delete();
        }
    }

    private void reportProgress(long received, long total) {
        for (DpsDownloadTask task : getTasks())
            task.onTaskRunnableProgress(received, total);
    }

    /**
     * Records the result, tells the attached tasks and leaves the manager, so a new download to
     * the same file gets a new runnable.
     */
    private void finish(DpsDownloadTaskStatus status, Throwable error) {
        // The outcome is stored before any task is told, so a resume() racing with this call
        // either sees it or still finds _isSubmitted set.
        synchronized (this) {
            _doneStatus = status;
            _doneError = error;
        }
        if (error != null)
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Download of %s failed: %s", _url, error);
        for (DpsDownloadTask task : getTasks()) {
            // Cancelled tasks already got CANCELLED from cancel() and are not told twice.
            if (task.getStatus() != DpsDownloadTaskStatus.CANCELLED)
                task.onTaskRunnableDone(status, error);
        }
        // Used on success and failure alike; the runnable leaves the manager once its outcome is
        // known.
        _downloadManager.cancelTaskRunnable(this);
    }
}
