/*
 * Downloads the images a collection's browse page shows: its background image when the layout uses
 * one, and one thumbnail per listed content element. doWork blocks purging, marks the download as
 * initiated and computes each image URL together with its Glide safe cache key. Any image already
 * in the Glide disk cache is copied straight into the collection root, and the rest are queued as
 * DownloadRequest entries before the superclass doWork runs. startDownloads starts one download
 * per queued request, and onOperationSuccess flags the collection's browse page as downloaded and
 * saves it.
 */
package com.adobe.symposium2017.operation.pinning;

import android.util.SparseArray;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.glide.DpsDiskLruCacheWrapper;
import com.adobe.symposium2017.glide.DpsGlideUrl;
import com.adobe.symposium2017.glide.DpsOriginalKey;
import com.adobe.symposium2017.glide.DpsSafeKeyGenerator;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.CardMatrix;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * This class handles downloading of a collection's browse page.
 */
public class PinCollectionBrowsePageOperation extends FileListDownloadOperation {
    private final FilteredCollection _collection;
    private final String _collectionId;

    /**
     * Static, so every instance shares it and directory creation under collection roots is
     * serialised across concurrent browse page operations.
     */
    private static final Object DIRECTORY_LOCK_FINAL = new Object();

    @Inject
    PurgeManager _purgeManager;

    @Inject
    DpsSafeKeyGenerator _safeKeyGenerator;

    /**
     * Filled by doWork before super.doWork and read by startDownloads; each entry is an image that
     * was not found in the Glide cache.
     */
    private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<>();
    private final DeviceUtils _deviceUtils;

    public PinCollectionBrowsePageOperation(final FilteredCollection collection,
                                     final DownloadTaskProgressListener progressListener,
                                     final DpsDownloadManager dpsDownloadManager,
                                     BackgroundExecutor backgroundExecutor,
                                     ThreadUtils threadUtils,
                                     SettingsService settingsService,
                                     DeviceUtils deviceUtils)
            throws IOException {

        // Downloads use the collection's temp root and end up under its root, the same root that
        // getImageFromGlide copies cached files into.
        super(true,
              collection.getTempRoot(),
              collection.getRoot(),
              progressListener,
              dpsDownloadManager,
              threadUtils,
              backgroundExecutor,
              settingsService);
        _collection = collection;
        _collectionId = collection.getId();
        _deviceUtils = deviceUtils;
    }

    @Override
    protected Purgeable getPurgeable() {
        return _collection;
    }
    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Initializing download for browse page: %s", _collectionId);

        // Download the assets.
        for (DownloadRequest downloadRequest : _downloadRequests) {
            DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: initiate download %s", downloadRequest.url);
            // The file name is the safe key computed in doWork, so a downloaded image sits at the
            // same path under destRoot as a copy from the Glide cache would.
            prepareAndStartDownload(downloadRequest.url,
                    downloadRequest.tempRoot,
                    downloadRequest.destRoot,
                    downloadRequest.fileName,
                    null,
                    true,
                    downloadRequest.entity,
                    _collection,
                    true
            );
        }
    }

    @Override
    protected boolean shouldDownload(final String path) {
        // Returns true for every path; cached images were already left out of the request list in
        // doWork.
        return true;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Beginning download for browse page: %s", _collectionId);

        // Block any purging while we download the browse page assets
        _purgeManager.registerPurgeBlocker(_collection, _collection, true);

        // Mark the download of the collection as initiated
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
        // Saved before any image is fetched, so the initiated flag is stored even if the work
        // below fails.
        _collection.persist();

        Layout layout = _collection.getLayout();

        // The background is fetched only when the layout uses it and the collection has an href;
        // otherwise nothing is queued for it.
        if (layout.useBackgroundImage() && _collection.getBackgroundHref() != null) {
            String backgroundUrl;
            backgroundUrl = _settingsService.createDeliveryUrl(_collection.getId(), _collection.getBackgroundHref());
            DpsGlideUrl downloadUrl = new DpsGlideUrl(_collection, null, backgroundUrl, null);
            // The cache key pairs the URL's cache key with an empty signature, and the safe key
            // derived from it doubles as the file name under the collection root.
            DpsOriginalKey key = new DpsOriginalKey(downloadUrl.getCacheKey(), EmptySignature.obtain());
            String path = _safeKeyGenerator.getSafeKey(key);
            
            if (!getImageFromGlide(key, path)) {
              DownloadRequest downloadRequest = new DownloadRequest();
              downloadRequest.entity = _collection;
              downloadRequest.url = backgroundUrl;
              downloadRequest.tempRoot = _collection.getTempRoot();
              downloadRequest.destRoot = _collection.getRoot();
              downloadRequest.fileName = path;
              _downloadRequests.add(downloadRequest);
            }
        }

        // Maps each card template index to its distilled size for this matrix and screen, or to
        // null when there is none, so the distilled lookup is done once per template rather than
        // once per element.
        SparseArray<DistilledCardTemplate> templateCache = new SparseArray<>();
        CardMatrix matrix = _collection.getMatrix();

        for (LayoutCardTemplate layoutCardTemplate : _collection.getLayout().getCardTemplates()) {
            CardTemplate cardTemplate = layoutCardTemplate.getCardTemplate();
            if (cardTemplate.hasDistilled(matrix, _deviceUtils.getUsableScreenDimensions()))
                templateCache.put(cardTemplate.getIndex(), cardTemplate.getDistilled(matrix, _deviceUtils.getUsableScreenDimensions()));
            else
                templateCache.put(cardTemplate.getIndex(), null);
        }

        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

        for (ISignalingPagedChunk chunk : chunks) {
            final List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (final CollectionElement collectionElement : collectionElements) {
                checkForInterruption();

                ContentElement contentElement = collectionElement.getContentElement();

                if (contentElement instanceof Article && ((Article) contentElement).hideFromBrowsePage())
                    continue; //hide article that should not be shown in browse page

                // SparseArray.get returns null both for templates stored as null and for indices
                // missing from the layout; in either case the default thumbnail href is used.
                DistilledCardTemplate distilledCardTemplate = templateCache.get(collectionElement.getCardTemplate().getIndex());
                String contentUrl;

                if (distilledCardTemplate != null) {
                    // With a distilled template, the thumbnail URL is built from the template
                    // image's width and height together with the device's image size percent.
                    contentUrl = _settingsService.createDeliveryUrl(contentElement.getId(),
                            contentElement.getDynamicThumbnailHref().getHrefForSize(
                            distilledCardTemplate.image.width,
                            distilledCardTemplate.image.height,
                            _deviceUtils.getImageSizePercent()
                            ));
                } else {
                    contentUrl = _settingsService.createDeliveryUrl(contentElement.getId(),
                            contentElement.getDynamicThumbnailHref().getDefaultHref());

                }

                DpsGlideUrl downloadUrl = new DpsGlideUrl(contentElement, _collection, contentUrl, null);
                DpsOriginalKey elementKey = new DpsOriginalKey(downloadUrl.getCacheKey(), EmptySignature.obtain());
                String path = _safeKeyGenerator.getSafeKey(elementKey);
          
                // A cache hit is copied straight into place and queues nothing; a miss or a failed
                // copy queues a download.
                if (!getImageFromGlide(elementKey, path)) {
                  DownloadRequest downloadRequest = new DownloadRequest();
                  downloadRequest.entity = contentElement;
                  downloadRequest.url = contentUrl;
                  downloadRequest.tempRoot = _collection.getTempRoot();
                  downloadRequest.destRoot = _collection.getRoot();
                  downloadRequest.fileName = path;
                  _downloadRequests.add(downloadRequest);
                }
            }
        }

        // Every request is queued before the superclass work starts.
        super.doWork();
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Cancelling download for browse page: %s", _collectionId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Pausing download for browse page: %s", _collectionId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Resuming download for browse page: %s", _collectionId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Successful download for browse page: %s", _collectionId);
        // Marks the browse page part as downloaded; a SQLException while saving is logged and not
        // rethrown.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
        try {
            _collection.persist();
        }
        catch (final SQLException e) {
            DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
        }
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Failed download for browse page: %s", _collectionId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloadTasks) {
        // No progress object is produced from the pending tasks; null is returned every time.
        return null;
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }


    /**
     * Returns true only when the Glide disk cache wrapper exists, holds the key and the cached
     * file is copied to the collection root at path. Any exception, a failed copy included, is
     * swallowed and yields false, so the caller queues a download instead.
     */
    private boolean getImageFromGlide(DpsOriginalKey cacheKey, String path) {
      boolean status = false;
      try {
        File cacheFile = null;
        if (DpsDiskLruCacheWrapper.get() != null) {
          cacheFile = DpsDiskLruCacheWrapper.get().get(cacheKey);
        }
        if (cacheFile != null) {
          File destFile = new File(_collection.getRoot(), path);
          // Create the parent directory.
          synchronized (DIRECTORY_LOCK_FINAL) {
            // Only the directory creation is locked; the copy itself runs outside the lock.
            destFile.getParentFile().mkdirs();
          }
          Files.copy(cacheFile, destFile);
          // Set after the copy, so a copy that throws leaves the result false.
          status = true;
          DpsLog.v(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "PinCollectionBrowsePageOperation: retrieved from Glide %s", cacheKey);
        }
      } catch (Exception ignored) {
      }
      return status;
    }


  /**
   * Carries one queued download from doWork to startDownloads: the entity the image belongs to,
   * its URL, the temp and final roots, and the relative file name.
   */
  private class DownloadRequest {
    public Entity entity;
    public String url;
    public File tempRoot;
    public File destRoot;
    public String fileName;
  }
}
