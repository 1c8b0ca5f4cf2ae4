package com.adobe.symposium2017.operation;

/**
 * Byte progress of a set of file downloads: bytes received so far out of the bytes expected.
 * Thread safe; the expected total may grow as more files are queued.
 */
public class FileListDownloadProgress implements OperationProgress
{
    private long _currentProgress = 0;
    private long _maxProgress;

    public FileListDownloadProgress(long maxProgress)
    {
        _maxProgress = maxProgress;
    }

    @Override
    public synchronized long getCurrentProgress()
    {
        return _currentProgress;
    }

    @Override
    public synchronized long getMaxProgress()
    {
        return _maxProgress;
    }

    /**
     * @return current / max, capped at 1.0; 0 while nothing is expected
     */
    @Override
    public synchronized double getProgressPercent()
    {
        return _maxProgress <= 0 ? 0.0 : Math.min(1.0, (double) _currentProgress / _maxProgress);
    }

    public synchronized void addProgress(long currentDelta, long maxDelta)
    {
        _currentProgress += currentDelta;
        _maxProgress += maxDelta;
    }
}
