/*
 * Downloads the manifest.json of one dynamic content item through the shared download machinery of
 * AbstractDynamicContentDownloadOperation. doWork first builds the delivery URL from the content's
 * current href and stores it. startDownloads then reads that stored URL, so it depends on doWork
 * having set it. On failure the operation logs a warning and, for articles and dynamic banners,
 * sends a matching client error event through LoggingService.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation
{
    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    LoggingService _loggingService;

    /**
     * Stays null until doWork fills it; startDownloads passes this field straight to the download.
     */
    private String _manifestJsonUrl = null;

    public ManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DpsDownloadManager downloadManager,
                                         ThreadUtils threadUtils, SettingsService settingsService) throws IOException
    {
        super(dynamicContent, parentCollection, null, downloadManager, threadUtils, null, settingsService, false);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // Returns null whatever downloads are pending, so this operation reports no progress
        // object of its own.
        return null;
    }

    @Override
    public void doWork() throws Throwable
    {
        // Checked before building the URL, so an interrupted operation stops without computing it
        // or throwing the missing-URL error.
        checkForInterruption();

        _manifestJsonUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref()); // be sure to do this AFTER doing content refresh
        // A null URL stops the operation here, before super.doWork, so no download starts without
        // a source.
        if (_manifestJsonUrl == null)
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");

        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);
        // The file is fetched into the content's temp root, with the content root as the second
        // location and manifest.json as the file name.
        prepareAndStartDownload(_manifestJsonUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
                "manifest.json", null, true, _dynamicContent, _parentCollection, false);
    }

    @Override
    protected void onOperationSuccess()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);
    }

    @Override
    protected void onOperationFailure()
    {
        String errorMessage = "Failed manifest json download for " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorMessage);

        // The client event depends on the content type: ArticleDownloadError for articles and
        // DynamicBannerDownloadError for banners.
        if (_dynamicContent instanceof Article)
        {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage)
                    .send();
        }
        else if (_dynamicContent instanceof DynamicBanner)
        {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage)
                    .send();
        }
        else
        {
            // Any other content type only gets a local error log; no client event is sent.
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }
}
