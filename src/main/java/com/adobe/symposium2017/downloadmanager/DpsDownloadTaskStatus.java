/*
 * The states a download task moves through; toString returns the capitalised display text given to
 * each constant, which the task's log messages use.
 */
package com.adobe.symposium2017.downloadmanager;

public enum DpsDownloadTaskStatus {
    UNKNOWN("Unknown"),
    DOWNLOADING("Downloading"),
    PAUSED("Paused"),
    SUCCEEDED("Succeeded"),
    FAILED("Failed"),
    CANCELLED("Cancelled");
    
    private final String _text;
    
    DpsDownloadTaskStatus(String text) {
        _text = text;
    }

    @Override
    public String toString() {
        return _text;
    }
}
