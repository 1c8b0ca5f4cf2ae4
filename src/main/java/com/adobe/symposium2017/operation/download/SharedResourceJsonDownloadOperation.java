/*
 * Downloads one file, a shared resource's manifest.json, into the resource's root through the
 * FileListDownloadOperation machinery. doWork builds the delivery URL from the manifest href just
 * before the base flow runs. startDownloads then queues the single download with that URL.
 * Progress reporting is turned off: getOperationProgress returns null and updateProgress ignores
 * its input. On success, the JSON download flag is set and persisted, which lets the operation
 * list move on to the parse step.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation
{
    /**
     * Stays null until doWork runs; startDownloads reads it, so it depends on doWork setting it
     * first.
     */
    private String _sharedResourceJsonUrl = null;

    private final Collection                          _collection;
    private final DynamicContent                      _dynamicContent;
    private final SharedResource                      _sharedResource;
    private final String                              _sharedResourceId;

    public SharedResourceJsonDownloadOperation(final Collection collection,
                                               final DynamicContent dynamicContent,
                                               final SharedResource sharedResource,
                                               final DpsDownloadManager manager,
                                               final ThreadUtils threadUtils,
                                               final BackgroundExecutor backgroundExecutor,
                                               final SettingsService settingsService) throws IOException
    {
        // The progress listener is null because no progress is reported for this single file.
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, manager, threadUtils, backgroundExecutor, settingsService);

        // Both flags are cleared, so this operation is marked neither cancelable nor pausable.
        _isCancelable = false;
        _isPausable = false;

        _collection             = collection;
        _dynamicContent         = dynamicContent;
        _sharedResource         = sharedResource;
        // The id is cached for log messages.
        _sharedResourceId       = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable()
    {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable
    {
        // The delivery URL is built when the work starts, so it uses the current base url.
        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());
        super.doWork();
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // This operation only downloads the manifest.json file, so it reports no progress.
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress  progress)
    {
        // Do nothing..
    }

    @Override
    protected boolean shouldDownload(final String source)
    {
        // The single manifest file is never filtered out.
        return true;
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);

        // Saved as "manifest.json" directly under the root, the same path
        // SharedResourceJsonParseOperation reads. No md5 is passed for this file.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, true, _dynamicContent, null, false);
    }

    @Override
    protected void onOperationSuccess()
    {
        // Setting JSON makes the list's jsonDownload step skip later. If persist fails, the error
        // is only logged, so the stored flag may lag behind the in-memory one.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
        try
        {
            _sharedResource.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure()
    {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }
}
