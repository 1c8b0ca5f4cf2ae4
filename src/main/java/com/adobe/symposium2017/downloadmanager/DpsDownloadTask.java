/*
 * A per-caller handle on a download whose work is done by a DpsDownloadRunnable that other tasks
 * may share. start, pause, resume and cancel set the status under _statusLock and forward to the
 * runnable, passing this task. The runnable reports back through the package-private callbacks:
 * start and progress reach the response only while the status is DOWNLOADING, but the done
 * callback always reaches it. release detaches the task from the runnable.
 */
package com.adobe.symposium2017.downloadmanager;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.io.File;

public class DpsDownloadTask {

    private final IDpsDownloadTaskResponse _response;
    private final DpsDownloadRunnable _taskRunnable;
    private DpsDownloadTaskStatus _status;
    /**
     * Serialises only the control methods; the callbacks and getStatus read _status without it.
     */
    private final Object _statusLock = new Object();

    public DpsDownloadTask(DpsDownloadRunnable taskRunnable, IDpsDownloadTaskResponse response) {
        _status = DpsDownloadTaskStatus.UNKNOWN;
        _taskRunnable = taskRunnable;
        _taskRunnable.attachTask(this);
        _response = response;
    }

    public File getDownloadToFile() {
        return _taskRunnable.getDownloadToFile();
    }

    public DpsDownloadTaskStatus getStatus() {
        return _status;
    }

    /**
     * Unlike pause and resume, start does not refuse a cancelled task.
     */
    public void start() {
        synchronized (_statusLock) {
            _status = DpsDownloadTaskStatus.DOWNLOADING;
            _taskRunnable.start(this);
        }
    }

    public void pause() {
        synchronized (_statusLock) {
            // CANCELLED is final for pause and resume: the call is logged and ignored.
            if (DpsDownloadTaskStatus.CANCELLED == _status) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.pause failed(_status=%s)", _status.toString());
            } else {
                _status = DpsDownloadTaskStatus.PAUSED;
                _taskRunnable.pause(this);
            }
        }
    }

    public void resume() {
        synchronized (_statusLock) {
            if (DpsDownloadTaskStatus.CANCELLED == _status) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.resume failed(_status=%s)", _status.toString());
            } else {
                _status = DpsDownloadTaskStatus.DOWNLOADING;
                _taskRunnable.resume(this);
            }
        }
    }

    public void cancel() {
        synchronized (_statusLock) {
            // A repeated cancel does nothing, so the runnable sees at most one cancel from this
            // task.
            if (_status != DpsDownloadTaskStatus.CANCELLED) {
                _status = DpsDownloadTaskStatus.CANCELLED;
                _taskRunnable.cancel(this);
            }
        }
    }

    public void release() {
        _taskRunnable.detachTask(this);
    }

    void onTaskRunnableStarted() {
        if (_status == DpsDownloadTaskStatus.DOWNLOADING) {
            _response.onTaskStarted(this);
        }
    }

    void onTaskRunnableProgress(long totalBytesReceived, long totalBytesExpected) {
        if (_status == DpsDownloadTaskStatus.DOWNLOADING) {
            _response.onTaskProgress(this, totalBytesReceived, totalBytesExpected);
        }
    }

    /**
     * The status is overwritten with the runnable's outcome whatever it was before, and the
     * response is always notified.
     */
    void onTaskRunnableDone(DpsDownloadTaskStatus status, Throwable error) {
        _status = status;
        _response.onTaskDone(this, _status, error);
    }
}
