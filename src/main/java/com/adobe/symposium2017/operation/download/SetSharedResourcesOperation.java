/*
 * Copies the shared resources listed in the content's manifest JSON onto the content once, then
 * marks the SHARED_RESOURCE_OBJECTS part as downloaded and persists the content. The
 * downloaded-part check makes later runs do nothing.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

import java.util.ArrayList;

public class SetSharedResourcesOperation extends Operation<OperationProgress> {

    private final DynamicContent _dynamicContent;

    public SetSharedResourcesOperation(DynamicContent dynamicContent)
    {
        super(true);
        _isCancelable = true;
        _dynamicContent = dynamicContent;
    }

    @Override
    public void doWork() throws Throwable {
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS)) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for content %s", _dynamicContent.getId());
            // The map values are copied into a new list, so the content receives a separate
            // collection from the manifest's map.
            _dynamicContent.setSharedResources(_key, new ArrayList<>(_dynamicContent.getManifestJson().sharedResourcesMap.values()));
            // The part is marked only after the resources are set, and persist follows, so the
            // stored flag never comes before the stored list.
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            _dynamicContent.persist();
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for content %s", _dynamicContent.getId());
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
