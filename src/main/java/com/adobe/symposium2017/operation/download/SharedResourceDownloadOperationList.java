/*
 * Lists the three steps that make a shared resource usable, in order: fetch manifest.json, parse
 * it into the in-memory descriptor, then download the listed files. Each item checks state on the
 * shared resource to decide whether its step is still needed, so finished steps are skipped. When
 * a step runs, the item gets or creates the matching operation from the shared resource and calls
 * resume on it before returning it. The array order matters, because parsing reads the downloaded
 * file and the file download reads the parsed manifest.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;

public class SharedResourceDownloadOperationList extends OperationList
{
    private final Collection                        _collection;
    private final DynamicContent                    _dynamicContent;
    private final SharedResource                    _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourceDownloadOperationList(final Collection collection,
                                               final DynamicContent dynamicContent,
                                               final SharedResource sharedResource,
                                               final FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
        _collection     = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _progressListener = progressListener;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        final OperationListItem jsonDownload = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Needed until the JSON download flag is set, which
                // SharedResourceJsonDownloadOperation does on success.
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _dynamicContent);
                op.resume();
                return op;
            }
        };

        final OperationListItem jsonParse = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Depends only on the in-memory descriptor, so this step runs whenever the
                // descriptor is null, even if the file was downloaded before.
                return (_sharedResource.getManifestJson() == null);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                op.resume();
                return op;
            }
        };

        final OperationListItem primaryDownload = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Needed until SharedResourceDownloadOperation sets JSON_RESOURCES on success.
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                op.resume();
                return op;
            }
        };

        // Order is download, parse, then files; each later step depends on the result of the one
        // before.
        return new OperationListItem[]{jsonDownload, jsonParse, primaryDownload};
    }
}
