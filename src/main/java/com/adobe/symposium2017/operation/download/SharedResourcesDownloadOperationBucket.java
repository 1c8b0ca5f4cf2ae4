/*
 * Turns a list of shared resources into one bucket item per resource, so that OperationBucket can
 * run their downloads. Each item is skipped when its resource is already installed. Otherwise it
 * asks the injected factory for a shared-resource download operation and starts it.
 * _operationFactory is set by injection after construction, so getItems needs members injected
 * first. No initial progress is given, and success and failure need no extra handling.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.FileListDownloadProgress;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket
{
	@Inject OperationFactory _operationFactory;

	private final Collection _collection;
	private final DynamicContent _dynamicContent;
	private final List<SharedResource> _sharedResources;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	public SharedResourcesDownloadOperationBucket(Collection collection, DynamicContent dynamicContent, List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener)
	{
		_collection = collection;
		_dynamicContent = dynamicContent;
		_sharedResources = sharedResources;
		_progressListener = progressListener;
	}

	@Override
	protected OperationBucketItem[] getItems()
	{
		final List<OperationBucketItem> itemList = new ArrayList<>();
		for (final SharedResource sharedResource : _sharedResources)
		{
			itemList.add(new OperationBucketItem()
			{
				@Override
				public boolean needsToPerformOperation()
				{
					// The check is made when the bucket asks, not when items are built, so a
					// resource installed in between is not downloaded again.
					return !sharedResource.isInstalled();
				}

				@Override
				public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
				{
					// Progress goes to the listener given at construction, not to the listener
					// argument the bucket passes in.
					Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, _dynamicContent, sharedResource, _progressListener);
					op.start();
					return op;
				}
			});
		}

		// Items keep the order of _sharedResources, and an empty list yields an empty array.
		OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = itemList.get(i);
		}
		return items;
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress()
	{
		return null;
	}

	@Override
	protected void onOperationSuccess()
	{
	}

	@Override
	protected void onOperationFailure()
	{
	}

	@Override
	public String getThreadDescription()
	{
		// Uses the same content-id label as SharedResourcesDownloadOperationList.
		return _dynamicContent.getId();
	}
}
