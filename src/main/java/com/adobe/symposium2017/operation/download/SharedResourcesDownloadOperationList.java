/*
 * Builds four steps for one dynamic content item: download the manifest JSON, parse it, download
 * the shared resources it lists that are not installed, then set the shared resources on the
 * content. Each step's needsToPerformOperation decides whether it is skipped. Sideloaded content
 * skips all four, and a prefetch skips the last two. The third step's check also fills both
 * resource lists and registers this list as a purge blocker for each resource. triggerCompletion
 * releases those blockers whether or not completion throws.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationList extends OperationList
{
	@Inject OperationFactory _operationFactory;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject NetworkUtils _networkUtils;

	/**
	 * Holds every resource chosen in the third step, installed or not. It is used for purge
	 * blocking and returned by getSharedResources, and its monitor also guards
	 * _sharedResourcesToDownload.
	 */
	private final List<SharedResource> _sharedResources = new ArrayList<>();
	/**
	 * Holds the not-yet-installed subset of _sharedResources, which is handed to the download
	 * bucket.
	 */
	private final List<SharedResource> _sharedResourcesToDownload = new ArrayList<>();

	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
	private final boolean _isPrefetch;

	public SharedResourcesDownloadOperationList(final DynamicContent dynamicContent, final CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch)
	{
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_progressListener = progressListener;
		_isPrefetch = isPrefetch;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem manifestJsonDownload = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// The download is skipped once SHARED_RESOURCE_OBJECTS is marked downloaded, which
				// is the same flag the last step tests.
				return !_dynamicContent.isSideloaded()
						&& !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _operationFactory.createManifestJsonDownloadOperation(_dynamicContent, _collectionElement.getCollection());
				op.start();
				return op;
			}
		};

		// parse the manifest after it's been downloaded
		OperationListItem manifestJsonParse = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// ...if content isn't sideloaded, and manifest json is not parsed
				// ...or its shared resources don't match the ones on the content in number
				// ...or a shared resource update should be tried
				return !_dynamicContent.isSideloaded()
						&& (_dynamicContent.getManifestJson() == null
								|| _dynamicContent.getManifestJson().sharedResourcesMap.size() != _dynamicContent.getSharedResources().size()
								|| _sharedResourceUtils.shouldTrySharedResourceUpdate(_dynamicContent));
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException
			{
				// Takes the parse operation held by the content, creating one if it is absent, and
				// calls resume on it instead of start.
				Operation op = _dynamicContent.getOrCreateManifestJsonParseOperation(_collectionElement);
				op.resume();
				return op;
			}
		};

		OperationListItem sharedResourceDownloads = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// if this content is side-loaded or we're in a prefetch context, no op is necessary
				if (_dynamicContent.isSideloaded() || _isPrefetch)
				{
					return false;
				}

				// if at least one shared resource on the manifest isn't installed,
				// then an operation is necessary
				boolean isOnline = _networkUtils.isOnline();
				// Additions happen under the same lock that getSharedResources and
				// triggerCompletion take. The loop reads the manifest that the parse step
				// produced.
				synchronized (_sharedResources)
				{
					for (DynamicContentSharedResource contentSharedResource : _dynamicContent.getManifestJson().sharedResourcesMap.values())
					{
						UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
						SharedResource current = reference.getCurrent();
						SharedResource resourceToDownload = reference.getLatest();
						// Entries without a latest version are skipped entirely, so they are
						// neither purge-blocked nor downloaded.
						if (resourceToDownload == null)
						{
							continue;
						}
						// when offline, fall back to the installed current version if the latest isn't installed
						if (!isOnline && !resourceToDownload.isInstalled() && current.isInstalled())
						{
							// For example, when offline with latest v2 not installed and current
							// v1 installed, v1 is used, so it is blocked and nothing is queued.
							// When online with v2 not installed, v2 is queued even though v1
							// exists.
							resourceToDownload = current;
						}
						// The blocker is registered before the install check, so installed
						// resources are also protected from purging until triggerCompletion.
						_purgeManager.registerPurgeBlocker(resourceToDownload, SharedResourcesDownloadOperationList.this, false);
						if (!resourceToDownload.isInstalled())
						{
							_sharedResourcesToDownload.add(resourceToDownload);
						}
						// just always track these for purge blocking
						_sharedResources.add(resourceToDownload);
					}

					// The bucket step runs only when at least one resource still needs installing;
					// an empty or fully installed manifest skips it.
					return !_sharedResourcesToDownload.isEmpty();
				}
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException
			{
				// The bucket gets the list that needsToPerformOperation filled, so this depends on
				// that check having run first.
				Operation op = _operationFactory.createSharedResourcesDownloadOperationBucket(_collectionElement.getCollection(), _dynamicContent, _sharedResourcesToDownload, _progressListener);
				op.start();
				return op;
			}
		};

		OperationListItem setSharedResources = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				// This is equivalent to !(sideloaded || prefetch || already downloaded), so the
				// step runs only for full downloads not yet marked done.
				return (_dynamicContent.isSideloaded() || _isPrefetch || _dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS)) == false;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _operationFactory.createSetSharedResourcesOperation(_dynamicContent);
				op.start();
				return op;
			}
		};

		return new OperationListItem[]{
				manifestJsonDownload,
				manifestJsonParse,
				sharedResourceDownloads,
				setSharedResources
		};
	}

	public List<SharedResource> getSharedResources()
	{
		synchronized (_sharedResources)
		{
			// Returns the list itself, and the lock covers only this read, not the caller's later
			// iteration.
			return _sharedResources;
		}
	}

	@Override
	protected void triggerCompletion() throws OperationException
	{
		// The finally block releases every purge blocker the third step registered, even if the
		// superclass completion throws.
		try
		{
			super.triggerCompletion();
		}
		finally
		{
			synchronized (_sharedResources)
			{
				for (SharedResource sharedResource : _sharedResources)
				{
					_purgeManager.unregisterPurgeBlocker(sharedResource, SharedResourcesDownloadOperationList.this, false, false);
				}
			}
		}
	}

	@Override
	public String getThreadDescription()
	{
		// The thread is labelled by content id, the same label the download bucket uses.
		return _dynamicContent.getId();
	}
}
