/*
 * Downloads every file listed in a shared resource's parsed manifest into its root folder. Before
 * queueing downloads, it reuses files from other stored versions of the same resource.
 * startDownloads matches prior files by md5 and copies them while a purge blocker keeps each prior
 * version on disk. It then queues one download per manifest resource in priority order. The
 * relative paths of the queued files are kept in _validResources, which getOperationProgress uses
 * to sum the expected byte total. On success, the JSON_RESOURCES flag is set and persisted.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.articlemodel.parser.ArticleReaderException;
import com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.FileListDownloadProgress;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.inject.Inject;

public class SharedResourceDownloadOperation extends FileListDownloadOperation
{
    /**
     * Set by field injection after the constructor returns, so it is still null inside the
     * constructor; startDownloads relies on it being set.
     */
    @Inject
    PurgeManager _purgeManager;

    /**
     * Maps each queued local relative path, such as "/img.png", to its manifest entry.
     * startDownloads fills it and getOperationProgress reads it.
     */
    private final Map<String, Resource> _validResources =  new HashMap<>();
    private final DatabaseUtils          _databaseUtils;
    private final FileUtils              _fileUtils;
    private final StreamFactory          _streamFactory;
    private final ManifestJsonReader     _manifestJsonReader;

    private final SharedResource _sharedResource;
    private final String        _sharedResourceId;

    public SharedResourceDownloadOperation(final SharedResource sharedResource,
                                           final DownloadTaskProgressListener progressListener,
                                           final DpsDownloadManager manager,
                                           final BackgroundExecutor executor,
                                           final ThreadUtils threadUtils,
                                           final SettingsService settingsService,
                                           final DatabaseUtils databaseUtils,
                                           final FileUtils fileUtils,
                                           final StreamFactory streamFactory,
                                           final ManifestJsonReader manifestJsonReader) throws IOException
    {
        // Downloads land in the shared resource's temp root and go to its final root.
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, manager, threadUtils, executor, settingsService);

        // Both flags are cleared, so this operation is marked neither cancelable nor pausable.
        _isCancelable = false;
        _isPausable = false;

        _databaseUtils      = databaseUtils;
        _fileUtils          = fileUtils;
        _streamFactory      = streamFactory;
        _manifestJsonReader = manifestJsonReader;

        _sharedResource = sharedResource;
        // The id is cached for log messages and the thread description.
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);

        // The base class's doWork runs the download flow; this override only adds a log line
        // first.
        super.doWork();
    }

    @Override
    protected Purgeable getPurgeable()
    {
        return _sharedResource;
    }

    @Override
    protected void startDownloads() throws IOException, ArticleReaderException, SQLException
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);

        // Make sure the shared resource isn't already installed/downloaded
        if (_sharedResource.isInstalled())
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is already installed. Returning immediately: %s", _sharedResourceId);

            // Returns before anything is queued, so _validResources stays empty.
            return;
        }

        final String sharedResourceRoot = _sharedResource.getManifestJsonHref();

        // Trim one char less than the manifest href's length, which keeps the
        // leading path separator of each resource path intact.
        final int hrefDestinationFrontTrim = sharedResourceRoot.length() - 1;

        // The manifest must already be parsed, or this throws NullPointerException;
        // SharedResourceDownloadOperationList runs the parse step before this operation.
        final Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();

        final List<SharedResource> priorSharedResources = _databaseUtils.getOtherVersionSharedResources(_sharedResource);
        if (priorSharedResources != null && !priorSharedResources.isEmpty())
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Found %d prior versions of the shared resource to copy files from: %s", priorSharedResources.size(), _sharedResourceId);

            // Stays true once any prior version copied a file, because of the |= below.
            boolean wasFileCopied = false;

            for (SharedResource priorSharedResource : priorSharedResources)
            {
                // Block purging of the prior shared resource while files are copied
                _purgeManager.registerPurgeBlocker(priorSharedResource, this, false);
                // A failure in one prior version is logged and the loop moves on to the next
                // version. The finally block releases the purge blocker on both paths.
                try
                {
                    // If the prior version of the shared resource does not have something downloaded,
                    // then it contains no files to copy.
                    if (priorSharedResource.isDownloaded(SharedResource.DownloadPart.JSON))
                    {
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Prior shared resource version %s has something downloaded. Checking for files to copy to new version. %s", priorSharedResource.getLocalStorageId(), _sharedResource.getLocalStorageId());

                        ManifestJsonDescriptor priorDescriptor = priorSharedResource.getManifestJson();
                        // The prior version's descriptor may not be in memory, so it is parsed
                        // from that version's manifest.json on disk. The result is used only
                        // locally and is not set on the prior resource.
                        if (priorDescriptor == null)
                        {
                            final String basePath = priorSharedResource.getRoot().getAbsolutePath();
                            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse of old version of shared resource \"%s\" at path \"%s\"",
                                    priorSharedResource.getId(),
                                    basePath
                            );

                            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
                            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
                            priorDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
                        }

                        // Keying by md5 matches files by content rather than path. If two prior
                        // entries share an md5, the later one wins.
                        final HashMap<String, Resource> priorResourceMap = new HashMap<>();
                        for (Resource priorResource : priorDescriptor.resources.values())
                        {
                            priorResourceMap.put(priorResource.md5, priorResource);
                        }

                        // See comment on "hrefDestinationFrontTrim" for why one char less is trimmed.
                        final int hrefSourceFrontTrim = priorSharedResource.getManifestJsonHref().length() - 1;

                        // The helper receives both trims so it can map each version's hrefs to
                        // local paths. Its boolean result records whether anything was copied.
                        wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(priorSharedResource, priorResourceMap, hrefSourceFrontTrim, _sharedResource, resources, hrefDestinationFrontTrim);
                    }
                }
                catch (Exception e)
                {
                    DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to copy files from shared resource \"%s\"", priorSharedResource.getId());
                }
                finally
                {
                    _purgeManager.unregisterPurgeBlocker(priorSharedResource, this, false, false);
                }
            }

            // If a file was copied, be sure to update the disk size of the shared resource
            if (wasFileCopied)
            {
                _purgeManager.updatePurgeableSize(_sharedResource);
            }
        }
        else
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Couldn't find any prior versions of the shared resource to copy files from: %s", _sharedResourceId);
        }

        // A PriorityQueue built from the collection orders entries by Resource's natural ordering,
        // so Resource must be Comparable. Polling, rather than iterating, is what returns the
        // entries in that order.
        PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);
        Resource resource = prioritizedResources.poll();
        while (resource != null)
        {
            // The full href, prefix included, is turned into the remote delivery URL.
            final String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);

            // Remove the URL prefix so it doesn't end up in the local file path.
            final String source = resource.href.substring(hrefDestinationFrontTrim);

            // The key must equal the source given to prepareAndStartDownload, because
            // getOperationProgress looks up tasks by that source through _taskToSourceMap.
            _validResources.put(source, resource);
            // Every manifest resource is queued here with its md5, including those just copied
            // from a prior version.
            prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(),
                    source, resource.md5, true, _sharedResource, null, false);

            resource = prioritizedResources.poll();
        }
    }

    @Override
    protected boolean shouldDownload(final String source)
    {
        // No source is filtered out at this level.
        return true;
    }

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);

        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);

        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);

        return super.resume();
    }

    @Override
    protected void onOperationSuccess()
    {
        // Setting JSON_RESOURCES makes the list's primaryDownload step skip on later runs. If
        // persist fails, the error is only logged, so the in-memory flag can differ from the
        // stored one.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);
        try
        {
            _sharedResource.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure()
    {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // Sums manifest byte lengths of the pending tasks. Example: pending tasks for sources of
        // 100 and 250 bytes give 350. A task with no source mapping adds nothing; an unknown
        // source is logged and adds nothing.
        int maxProgress = 0;
        for(DpsDownloadTask task : pendingDownloads.values())
        {
            String source = _taskToSourceMap.get(task);
            if(source != null)
            {
                Resource resource = _validResources.get(source);
                if(resource != null)
                {
                    maxProgress += resource.length;
                }
                else
                {
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
                }
            }
        }

        return new FileListDownloadProgress(maxProgress);
    }

    @Override
    public String getThreadDescription()
    {
        // The shared resource id serves as the worker thread's description.
        return _sharedResourceId;
    }
}
