/*
 * Callbacks that a DpsDownloadTask delivers to its owner: started, byte progress, and a final
 * status with a Throwable.
 */
package com.adobe.symposium2017.downloadmanager;

public interface IDpsDownloadTaskResponse {
    public void onTaskStarted(DpsDownloadTask task);
    public void onTaskProgress(DpsDownloadTask task, long bytesDownloaded, long bytesTotal);
    public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable error);
}
