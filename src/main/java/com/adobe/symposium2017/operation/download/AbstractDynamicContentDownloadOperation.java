/*
 * Base for operations that download every file of one dynamic content item, built on the file-list
 * download operation using the content's temp root and root. The constructor captures the content,
 * its id and class name, the parent collection, the manifest's resource map and a delivery URL
 * derived from the manifest href. Subclasses start each file through the prepareAndStartDownload
 * overloads, which fill in that URL, the content and the collection. shouldDownload filters paths
 * against the manifest map, and getOperationProgress sizes total progress from the manifest
 * lengths of the pending tasks.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.FileListDownloadProgress;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation {

	protected final DynamicContent _dynamicContent;
	protected final String _dynamicContentId;
	protected final String _dynamicContentClass;
	protected final Collection _parentCollection;
	/**
	 * Manifest resources keyed by path; null when the content has no manifest, and then
	 * shouldDownload accepts every path and no task adds to maximum progress.
	 */
	protected final Map<String, Resource> _validResources;
	private final String _manifestDownloadUrl;
	private final boolean _isLegacyArticle;

	public AbstractDynamicContentDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DownloadTaskProgressListener downloadTaskProgressListener, DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor backgroundExecutor, SettingsService settingsService, boolean performingThumbnailDownload) throws IOException {
		super(
				performingThumbnailDownload,
				dynamicContent.getTempRoot(),
				dynamicContent.getRoot(),
				downloadTaskProgressListener,
				downloadManager,
				threadUtils,
				backgroundExecutor,
				settingsService);
		_dynamicContent = dynamicContent;
		_dynamicContentId = dynamicContent.getId();
		_dynamicContentClass = dynamicContent.getClass().getSimpleName();
		_parentCollection = parentCollection;
		DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
		_validResources = manifest == null ? null : manifest.resources;
		// Built once here so every download of this operation resolves relative hrefs against the
		// same manifest-based URL.
		_manifestDownloadUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
		// Legacy folio articles get no progress object at all; getOperationProgress returns null
		// for them.
		_isLegacyArticle = dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat();
	}

	@Override
	protected Purgeable getPurgeable() {
		return _dynamicContent;
	}

	@Override
	protected OperationProgress getOperationProgress(final HashMap<File, DpsDownloadTask> filesPendingDownload) {
		final FileListDownloadProgress progress;
		if (_isLegacyArticle) {
			progress = null;
		} else {
			int maxProgress = 0;

			// Sums manifest byte lengths of pending tasks, for example two tasks whose sources
			// list lengths 100 and 250 give a maximum of 350; a task with no recorded source adds
			// nothing and is not logged, while an unknown source is logged and skipped.
			for (DpsDownloadTask task : filesPendingDownload.values()) {
				String source = _taskToSourceMap.get(task);
				if (source != null && _validResources != null) {
					Resource resource = _validResources.get(source);
					if (resource != null) {
						maxProgress += resource.length;
					} else {
						DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
					}
				}
			}

			progress = new FileListDownloadProgress(maxProgress);
		}
		return progress;
	}

	/**
	 * A null resource starts nothing and returns null, so callers can pass optional manifest
	 * entries directly.
	 */
	protected final DpsDownloadTask prepareAndStartDownload(final Resource resource, final boolean onlyIfCacheAvailable, final boolean isThumbnailDownload) throws IOException {
		return resource == null ? null : prepareAndStartDownload(
				resource.href,
				resource.md5,
				onlyIfCacheAvailable,
				isThumbnailDownload);
	}

	/**
	 * A null href likewise returns null; otherwise the manifest URL, content and parent collection
	 * are added from this operation's state.
	 */
	protected final DpsDownloadTask prepareAndStartDownload(final String href, final String hash, final boolean onlyIfCacheAvailable, final boolean isThumbnailDownload) throws IOException {
		return href == null ? null : prepareAndStartDownload(
				_manifestDownloadUrl,
				href,
				hash,
				onlyIfCacheAvailable,
				_dynamicContent,
				_parentCollection,
				isThumbnailDownload);
	}

	@Override
	protected boolean shouldDownload(String resourcePath) {
		return _validResources == null || _validResources.containsKey(resourcePath);
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}

}
