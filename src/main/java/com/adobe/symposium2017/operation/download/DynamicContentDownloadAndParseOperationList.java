/*
 * Prepares one dynamic content in three steps: download its manifest XML, parse it, and then
 * download and parse the content. Each step's check reads the current state of _dynamicContent, so
 * a step already done is skipped when the list runs again. Each submitOperation builds its
 * operation through OperationFactory, starts it and returns it running. The class name and id are
 * captured at construction for the log lines in cancel, pause and resume.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;

import java.io.IOException;

/**
 * Downloads and parses the manifest of a dynamic content, then downloads and parses the content itself.
 */
public class DynamicContentDownloadAndParseOperationList extends OperationList {

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final String _dynamicCardClass;
    private final String _dynamicContentId;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _isPrefetch;
    private final OperationFactory _operationFactory;

    public DynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent,
                                                       CollectionElement collectionElement,
                                                       FileListDownloadOperation.DownloadTaskProgressListener progressListener,
                                                       boolean isPrefetch,
                                                       OperationFactory operationFactory) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        // The runtime class's simple name, such as "Article", appears in log messages to show
        // which kind of content is affected.
        _dynamicCardClass = dynamicContent.getClass().getSimpleName();
        _dynamicContentId = dynamicContent.getId();
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
        _operationFactory = operationFactory;
    }

    @Override
    protected OperationListItem[] getItems() {
        final OperationListItem manifestDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Skipped once the manifest XML part is marked as downloaded.
                return !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException {
                final Operation operation = _operationFactory.createManifestXmlDownload(_dynamicContent, _collectionElement.getCollection());
                operation.start();
                return operation;
            }
        };
        final OperationListItem manifestParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Parsing is needed only when no manifest is loaded and the content is not a
                // legacy-folio Article. An Article with isLegacyFolioFormat true gives false even
                // with a null manifest. A non-Article with a null manifest gives true.
                return _dynamicContent.getManifest() == null && (!(_dynamicContent instanceof Article) || !((Article) _dynamicContent).isLegacyFolioFormat());
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                final Operation operation = _operationFactory.createManifestXmlParse(_dynamicContent);
                operation.start();
                return operation;
            }
        };
        final OperationListItem articleDownloadAndParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Prefetch never runs this step, so a prefetch only fetches and parses the
                // manifest. Otherwise the step runs when the pre-downloaded assets are missing or
                // the content is unparsed.
                return !_isPrefetch && (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS) || !_dynamicContent.isParsed());
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException {
                // Only this step receives the progress listener, so progress is reported only for
                // the content download.
                final Operation operation = _operationFactory.createDynamicContentDownloadAndParse(_dynamicContent, _collectionElement.getCollection(), _progressListener);
                operation.start();
                return operation;
            }
        };
        // Both manifest steps come before the content step, and the download comes before the
        // parse.
        return new OperationListItem[]{manifestDownload, manifestParse, articleDownloadAndParse};
    }

    @Override
    public boolean cancel() {
        // Logs and then defers to OperationList, returning its result unchanged; pause and resume
        // follow the same pattern.
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
        return super.resume();
    }

    @Override
    public String getThreadDescription() {
        // The content id labels the thread that runs this list.
        return _dynamicContent.getId();
    }

}
