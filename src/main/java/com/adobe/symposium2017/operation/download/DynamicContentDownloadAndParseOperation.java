/*
 * Downloads the resources listed in a dynamic content item's manifest. Where needed, it parses the
 * article and overlays XML into an ArticleDescriptor that is applied to the model once the
 * downloads end. startDownloads starts the two XML downloads ahead of the other resources (except
 * for jupiter html articles), then starts the rest in priority order. Each XML download success
 * re-checks whether parsing may begin, and parsing is dispatched at most once to the background
 * executor behind a latch. doWork waits on that latch after the base download work, then either
 * fails the operation with the parse exception or applies the descriptor.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.articlemodel.ButtonOverlay;
import com.adobe.symposium2017.articlemodel.HyperlinkOverlay;
import com.adobe.symposium2017.articlemodel.ImageOverlay;
import com.adobe.symposium2017.articlemodel.ImagePanOverlay;
import com.adobe.symposium2017.articlemodel.ImageSequenceOverlay;
import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.ScrollableFrameOverlay;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.articlemodel.parser.ArticleReaderException;
import com.adobe.symposium2017.articlemodel.parser.ArticleXmlReader;
import com.adobe.symposium2017.articlemodel.parser.FolioXmlReader;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTaskStatus;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Tile;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Operation responsible for downloading and parsing DynamicContent
 */
public class DynamicContentDownloadAndParseOperation extends AbstractDynamicContentDownloadOperation {

    /**
     * Filled by field injection after construction, so these are still null inside the
     * constructor; _executor runs the parse and _loggingService reports download and parse errors.
     */
    @Inject BackgroundExecutor _executor;
    @Inject LoggingService _loggingService;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    /**
     * Computed once in the constructor; when true, the XML files are not downloaded separately and
     * are queued like any other resource.
     */
    private final boolean _isJupiterHtmlArticle;

    /**
     * Working copy of the manifest's resources, keyed by the same strings the descriptor's asset
     * sources use; parsing fills it and then strips every referenced source, leaving the shared
     * resources.
     */
    private final HashMap<String, Resource> _resources = new HashMap<>();

    /**
     * Set only when startDownloads starts that XML download itself; null means that file imposes
     * no wait before parsing.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    private DpsDownloadTask _overlaysXmlDownloadTask = null;

    /**
     * Created under this object's lock when parsing is dispatched; null means no parse was
     * started, and doWork then skips the wait. Volatile because download callbacks, the parse
     * thread and doWork touch it from different threads.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    /**
     * Written by the parse thread before the latch counts down, so doWork sees it once await
     * returns.
     */
    private volatile Exception _articleAndOverlaysXmlParseException = null;
    /**
     * Set by either parse path on success; it stays null when the parse was skipped, for example
     * for an html index manifest.
     */
    private volatile ArticleDescriptor _parsedDescriptor = null;

    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                parseArticleAndOverlaysXml();
            } catch (Exception e) {
                // Stored instead of rethrown because the executor thread has no caller to report
                // to; doWork turns it into a FAILED state.
                _articleAndOverlaysXmlParseException = e;
                return;
            } finally {
                // Counting down in finally releases doWork whether parsing succeeded or threw;
                // without it, a failed parse would leave doWork blocked forever.
                _articleAndOverlaysXmlParseLatch.countDown();
            }
        }
    };

    public DynamicContentDownloadAndParseOperation(DynamicContent dynamicContent,
                                                   Collection parentCollection,
                                                   FileListDownloadOperation.DownloadTaskProgressListener downloadTaskProgressListener,
                                                   DpsDownloadManager dpsDownloadManager,
                                                   ThreadUtils threadUtils,
                                                   SettingsService settingsService,
                                                   FileUtils fileUtils,
                                                   StreamFactory streamFactory,
                                                   ArticleXmlReader articleXmlReader,
                                                   FolioXmlReader folioXmlReader,
                                                   ArticleViewUtils articleViewUtils) throws IOException {
        super(dynamicContent, parentCollection, downloadTaskProgressListener, dpsDownloadManager, threadUtils, null, settingsService, true);

        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        // Decided once here from the content; it steers how startDownloads treats the XML files
        // for the rest of the operation.
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_dynamicContent);
    }

    @Override
    protected void startDownloads() throws IOException {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Initializing full download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);
        // if the pre-downloaded assets are done, check if we need to parse the xml
        if (_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS)) {
            // No download is started on this path, and both XML task fields are null, so the parse
            // check can dispatch immediately.
            parseArticleAndOverlaysXmlIfNecessary();
        } else {
            DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
            java.util.Collection<Resource> resources = manifest.resources.values();
            if (resources != null) {
                // Polling uses Resource's natural ordering, so its compareTo decides the download
                // order of the remaining resources.
                PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);
                // if not a jupiter html article, handle the xmls separately from other assets
                if (!_isJupiterHtmlArticle) {
                    // The overlays XML is taken out of the queue and started ahead of the others;
                    // the task is kept so onDownloadTaskSuccess can recognise it by reference.
                    Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
                    if (overlaysXmlResource != null) {
                        prioritizedResources.remove(overlaysXmlResource);
                        _overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true, false);
                    }

                    // Same treatment for the article index XML, found through the manifest's
                    // indexHRef.
                    Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
                    if (articleXmlResource != null ) {
                        prioritizedResources.remove(articleXmlResource);
                        _articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true, false);
                    }
                }

                // parse the article and overlays xml if they aren't already
                parseArticleAndOverlaysXmlIfNecessary();

                // move on to download the rest of the resources even if parsing is still underway.
                for (Resource resource = prioritizedResources.poll(); resource != null; resource = prioritizedResources.poll()) {
                    prepareAndStartDownload(resource, true, false);
                }
            }
        }
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);
        // The base class runs the downloads; the state it leaves decides whether the parse result
        // is applied.
        super.doWork();

        switch (getState()) {
            // ACTIVE and COMPLETED both apply the parse result; any other state skips the wait
            // entirely.
            case ACTIVE: // intentional fallthrough
            case COMPLETED:
                if (_articleAndOverlaysXmlParseLatch != null) {
                    // Blocks until the background parse finishes, whether it succeeded or threw.
                    _articleAndOverlaysXmlParseLatch.await();
                    if (_articleAndOverlaysXmlParseException != null) {
                        setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                    } else if (!_dynamicContent.isParsed()) {
                        if (_parsedDescriptor != null) {
                            _dynamicContent.updateWith(_key, this, _parsedDescriptor, false);
                        } else {
                            // A null descriptor means no parse produced one, as with an html
                            // index; articles are still flagged through
                            // setArticleAndOverlaysXmlParsed.
                            if (_dynamicContent instanceof Article) {
                                ((Article) _dynamicContent).setArticleAndOverlaysXmlParsed(_key, this, true);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse Operation for %s: %s",  _dynamicContentClass, _dynamicContentId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() throws Throwable {
        // Writes and persists only when isDownloaded does not already report both parts, so a
        // repeat success does not persist again.
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS,
                DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML)) {
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS, DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
            _dynamicContent.persist();
        }
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);

        // The analytics event depends on the content type; any other subclass gets only an error
        // log line.
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage)
                    .send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage)
                    .send();
        } else {
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContentId;
    }

    /**
     * Checked twice: isParsed is read without the lock, then the latch null check under the lock
     * ensures only one parse is dispatched, even if both XML downloads succeed on different
     * threads at once. Each XML task this operation started must report SUCCEEDED; any other
     * status leaves parsing to a later success callback.
     */
    private void parseArticleAndOverlaysXmlIfNecessary() {
        if (!_dynamicContent.isParsed()) {
            synchronized (this) {
                if (_articleAndOverlaysXmlParseLatch == null
                        && (_articleXmlDownloadTask == null || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)
                        && (_overlaysXmlDownloadTask == null || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)) {
                    _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                    _executor.execute(_articleAndOverlaysXmlParseRunnable);
                }
            }
        }
    }

    /**
     * Checks isParsed again on the parse thread. Legacy folio articles read Folio.xml. Other
     * content is parsed from the manifest's index and overlays files unless the manifest index is
     * of the html type; in that case nothing runs and _parsedDescriptor stays null.
     */
    private void parseArticleAndOverlaysXml() throws Exception {
        DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
        if (!_dynamicContent.isParsed()) {
            if (_dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat()) {
                parseLegacyFolioFormat();
            } else {
                // only parse when the manifest index isn't of the html type
                if (manifest == null || !manifest.isHtmlIndexType()) {
                    try {
                        parseJupiterArticleFormat();
                    } catch (Exception e) {
                        // The failure is reported to analytics and then rethrown, so the runnable
                        // records it and doWork fails the operation.
                        if (_dynamicContent instanceof Article) {
                            _loggingService.createLogBuilder()
                                    .setEntityId(_dynamicContentId)
                                    .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                                    .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                                    .setMessage("Error parsing Article or Overlay xml file").send();
                        } else if (_dynamicContent instanceof DynamicBanner) {
                            _loggingService.createLogBuilder()
                                    .setEntityId(_dynamicContentId)
                                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerParseError)
                                    .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                                    .setMessage("Error parsing DynamicBanner or Overlay xml file").send();
                        } else {
                            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
                        }
                        throw e;
                    }
                }

            }
        }
    }

    @Override
    protected void onDownloadTaskSuccess(DpsDownloadTask downloadTask) {
        // Compared by reference: only the two XML tasks started in startDownloads trigger the
        // parse check, and other resource downloads are ignored here.
        if (downloadTask == _articleXmlDownloadTask  || downloadTask == _overlaysXmlDownloadTask) {
            parseArticleAndOverlaysXmlIfNecessary();
        }
    }

    /**
     * Both paths join the content root with a manifest href; the overlays XML is optional, and a
     * null overlaysHRef passes a null stream to the reader.
     */
    private void parseJupiterArticleFormat() throws Exception {
        File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _dynamicContentId, root);

        DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath()
                + File.separatorChar + manifest.indexHRef);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        File file = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath()
                + File.separatorChar + manifest.overlaysHRef);

        InputStream isOverlayXml = null;
        if (file != null) {
            isOverlayXml = _streamFactory.createFileInputStream(file);
        }

        ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml((Article) _dynamicContent, isArticleXml, isOverlayXml, root, false);

        // collect all manifest resources, then drop the ones referenced by the parsed article
        _resources.putAll(manifest.resources);

        // For example, suppose the manifest has entries index.xml, a.jpg and b.jpg, and there is a
        // single image overlay whose asset source is a.jpg. The removal leaves index.xml and
        // b.jpg, which become the shared resources.
        removeManifestAssetsFromResourceSet(articleDescriptor);

        // the remaining resources become the manifest's shared resources
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);

        // The descriptor is marked parsed before it is published, so updateWith in doWork receives
        // it already flagged.
        articleDescriptor.isParsed = true;
        _parsedDescriptor = articleDescriptor;

        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _dynamicContentId, root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException {
        File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _dynamicContentId, root);

        // Legacy content always reads a fixed Folio.xml at the content root instead of a manifest
        // href, and it computes no shared resources.
        String articleFilePath = root.getAbsolutePath() + File.separatorChar +
                "Folio.xml";
        File articleXmlFile = _fileUtils.createFile(articleFilePath);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        parsedArticleDesc.isParsed = true;

        _parsedDescriptor = parsedArticleDesc;
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed legacy format article parse for article %s at path %s", _dynamicContentId, root);
    }

    /**
     * Only tile thumbnails, tile content and overlay sources count as referenced; every other
     * manifest entry stays in _resources.
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc) {
        if (parsedArticleDesc.tiles != null) {
            for (Tile tile : parsedArticleDesc.tiles) {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        if (parsedArticleDesc.overlays != null) {
            for (Overlay overlay : parsedArticleDesc.overlays) {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }

    }

    /**
     * Multi-state states and scrollable frames recurse into their children, so assets nested at
     * any depth are removed; overlay types not listed here remove nothing.
     */
    private void removeOverlaySourcesFromResourceSet(Overlay overlay) {
        if (overlay instanceof ImageOverlay) {
            removeAssetFromResourceSet(((ImageOverlay) overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay) overlay).asset);
        } else if (overlay instanceof HyperlinkOverlay) {
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).upStateAssetSource);
        } else if (overlay instanceof MultiStateOverlay) {
            for (MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states.values()) {
                for (Overlay msoChild : state.children) {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        } else if (overlay instanceof ButtonOverlay) {
            removeAssetFromResourceSet(((ButtonOverlay) overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).selectedAsset);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            for (Overlay scrollChild : ((ScrollableFrameOverlay) overlay).children) {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        } else if (overlay instanceof VideoOverlay) {
            removeSourceFromResourceSet(((VideoOverlay) overlay).source);
        } else if (overlay instanceof ImageSequenceOverlay) {
            removeAssetListFromResourceSet(((ImageSequenceOverlay) overlay).assets);
        } else if (overlay instanceof ImagePanOverlay) {
            removeAssetFromResourceSet(((ImagePanOverlay) overlay).asset);
        } else if (overlay instanceof AudioOverlay) {
            AudioOverlay audioOverlay = (AudioOverlay) overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    /**
     * Each asset in the list is dereferenced directly, so the list may be null but its elements
     * must not be.
     */
    private void removeAssetListFromResourceSet(List<Asset> assets) {
        if (assets != null) {
            for (Asset asset : assets) {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    private void removeAssetFromResourceSet(Asset asset) {
        if (asset != null) {
            removeSourceFromResourceSet(asset.source);
        }
    }

    /**
     * HashMap.remove on an absent key does nothing, so a source referenced by several assets is
     * simply removed once.
     */
    private void removeSourceFromResourceSet(String source) {
        if (source != null) {
            _resources.remove(source);
        }
    }
}
