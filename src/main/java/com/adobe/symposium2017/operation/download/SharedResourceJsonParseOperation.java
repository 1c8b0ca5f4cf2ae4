/*
 * Parses a shared resource's downloaded manifest.json and attaches the resulting descriptor to the
 * resource. doWork does nothing if a descriptor is already set, so running it again has no effect.
 * Otherwise it opens "manifest.json" under the resource root, reads it with ManifestJsonReader,
 * and stores the result through setManifestJson with this operation's key. Once the descriptor is
 * set, the list's parse step is satisfied and SharedResourceDownloadOperation can read the
 * resource entries.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

public class SharedResourceJsonParseOperation extends Operation<OperationProgress>
{
    private final SharedResource        _sharedResource;
    private final FileUtils             _fileUtils;
    private final StreamFactory         _streamFactory;
    private final ManifestJsonReader    _manifestJsonReader;

    public SharedResourceJsonParseOperation(final SharedResource sharedResource,
                                            final FileUtils fileUtils,
                                            final StreamFactory streamFactory,
                                            final ManifestJsonReader manifestJsonReader)
    {
        super(true);

        // Both flags are cleared, so the parse is marked neither cancelable nor pausable.
        _isCancelable = false;
        _isPausable   = false;

        _sharedResource     = sharedResource;
        _fileUtils          = fileUtils;
        _streamFactory      = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable
    {
        // Only parse the manifestJSON if it has not been parsed yet
        if (_sharedResource.getManifestJson() == null)
        {
            final String basePath = _sharedResource.getRoot().getAbsolutePath();
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s",
                    _sharedResource.getId(),
                    basePath
                    );

            // This is the path where SharedResourceJsonDownloadOperation saves the file; a missing
            // file makes the stream creation or the read throw out of doWork.
            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            ManifestJsonDescriptor manifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);

            // The operation's key and the operation itself are passed along with the descriptor
            // when it is set.
            _sharedResource.setManifestJson(_key, this, manifestJsonDescriptor);

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s",
                    _sharedResource.getId(),
                    basePath);
        }
    }

    @Override
    public String getThreadDescription()
    {
        // The shared resource id serves as the worker thread's description.
        return _sharedResource.getId();
    }
}
