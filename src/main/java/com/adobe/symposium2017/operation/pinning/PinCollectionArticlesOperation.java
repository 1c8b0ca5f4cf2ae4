/*
 * Pins every article of a collection. doWork walks the collection's chunks, blocks purging of each
 * article and asks a CollectionDownloadManager for its download, then waits on a CountDownLatch
 * sized to the number of downloads. A shared removal handler counts the latch down as each
 * download finishes and updates progress on completion. On a recoverable distribution failure it
 * purges the collection once and marks this operation FAILED. The pending-operation map and the
 * latch are shared between doWork's thread and the handler, hence the concurrent map and the
 * volatile latch; pause and resume add and remove a download blocker, and a successful cancel
 * purges the collection.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.collectionview.controller.CollectionScrollPositionManager;
import com.adobe.symposium2017.collectionview.pinning.PinUtils;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.download.CollectionDownloadManager;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The primary controlling {@link Operation} for pinning and download for a {@link FilteredCollection}.
 */
public class PinCollectionArticlesOperation extends Operation<OperationProgress> {

  // ***
  // Member variables
  // ***

  private final FilteredCollection _collection;

  private final String _collectionId;

  private final CollectionDownloadManager _downloadManager;

  /**
   * Maps each requested download to its article; an entry leaves only when the handler sees that
   * download done, so the map's size when the latch is created equals the latch count.
   */
  private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<Operation, Article>();

  /**
   * Null until doWork has queued every download; the handler counts it down once per finished
   * download.
   */
  private volatile CountDownLatch _latch = null;

  private PinOperationProgress _pinProgress = null;

  /**
   * Lets only the first recoverable failure trigger purgeAndDestroy, and also serves as the lock
   * for the failure branch.
   */
  private AtomicBoolean _aborted = new AtomicBoolean(false);

  private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler =
  new Signal.Handler<Operation<OperationProgress>>() {
    @Override
    public void onDispatch(final Operation<OperationProgress> operation) {
      final OperationState state = operation.getState();
      switch (state) {

        case FAILED:
          Throwable throwable = operation.getThrowable();

          if (throwable instanceof IOException) {
            // IO failures are converted first, so a network-level error can be recognised as a
            // DistributionException below.
            throwable = _exceptionUtils.convertIOException((IOException) throwable);
          }
          // Holding this lock makes the purge decision and the FAILED transition a single step
          // when several downloads fail at the same time.
          synchronized (_aborted) {
            if (throwable instanceof DistributionException &&
                _pinUtils.isRecoverableException((DistributionException) throwable) &&
                !_aborted.getAndSet(true)) {
              // Only the first failing operation to request the abort purges the collection,
              // to avoid simultaneous purge attempts
              _downloadManager.purgeAndDestroy();
            }

            if (PinCollectionArticlesOperation.this.getState() != OperationState.FAILED) {
              // Another failing download operation may already have put this Operation into
              // the FAILED state; only set it once
              setState(OperationState.FAILED, throwable);
            }
          }
          // fall through to logging

        case COMPLETED:
        case CANCELLED:
        case ACTIVE:
        case PAUSED:
          final Article article = _pendingDownloadOperations.get(operation);
          DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s",
                   state, article.getId());
          break;

        default:
          break;
      }

      if (operation.isDone()) {
        _pendingDownloadOperations.remove(operation);
        _latch.countDown();

        // Progress is the number of downloads no longer counted by the latch, failed or cancelled
        // ones included: with 5 downloads of which 3 are done, the count is 2 and progress becomes
        // 5 - 2 = 3.
        if (operation.getState() == OperationState.COMPLETED) {
          // Update the progress
          _pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
          updateProgress(_pinProgress);
        }
      }
    }
  };


  // ***
  // Dependency injection
  // ***

  @Inject
  ExceptionUtils _exceptionUtils;

  @Inject
  PinUtils _pinUtils;

  @Inject
  PurgeManager _purgeManager;


  // ***
  // Constructor/Life-cycle
  // ***

  public PinCollectionArticlesOperation(CollectionElement initialElement, FilteredCollection collection,
                                        SignalFactory signalFactory) {
    super(false);

    _isCancelable = true;
    _isPausable = true;

    _collection = collection;
    _collectionId = _collection.getId();

    // The scroll position manager is built only when an initial element is given; otherwise the
    // download manager receives null.
    CollectionScrollPositionManager scrollPositionManager = null;
    if (initialElement != null) {
      scrollPositionManager = new CollectionScrollPositionManager(initialElement, collection,
                                                                  CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING,
                                                                  signalFactory, false);
    }
    _downloadManager = new CollectionDownloadManager(_collection, false, scrollPositionManager,
                                                     signalFactory);
  }

  // ***
  // Operation methods
  // ***

  @Override
  protected void doWork() throws Throwable {
    final List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
    // The chunks stay blocked while downloads are requested and handlers attached, and are
    // released only after every handler is in place.
    _downloadManager.addDownloadBlocker(chunks, false);

    for (ISignalingPagedChunk chunk : chunks) {
      final List<CollectionElement> collectionElements = chunk.getElementsClone();
      // Index of the element among the viewable elements of the chunk
      int sectionsIndex = -1;

      for (CollectionElement collectionElement : collectionElements) {
        checkForInterruption();

        // The index counts viewable elements only: for elements [viewable, hidden, viewable] the
        // indices passed are 0, 0 and 1, and elements before the first viewable one get -1.
        if (collectionElement.isViewable()) {
          ++sectionsIndex;
        }

        ContentElement element = collectionElement.getContentElement();
        if (element instanceof Article) {
          Article article = (Article) element;
          // Block purging of the article while it is being pinned
          _purgeManager.registerPurgeBlocker(article, _collection, true);

          Operation downloadOperation;
          downloadOperation = _downloadManager.requestArticleDownload(_collection, collectionElement,
                                                                      article, sectionsIndex, true);
          _pendingDownloadOperations.put(downloadOperation, article);
        }
      }
    }
    // Checks once more for interruption after the last element, before the latch is created or any
    // handler is attached.
    checkForInterruption();

    // With no articles the count is zero, so the await below returns at once.
    _latch = new CountDownLatch(_pendingDownloadOperations.size());
    _pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
    updateProgress(_pinProgress);

    for (final Operation operation : _pendingDownloadOperations.keySet()) {
      operation.getRemovedSignal().add(_downloadOperationRemovedHandler);
      // The operation may already be done, so run the handler right away
      _downloadOperationRemovedHandler.onDispatch(operation);
    }

    // Release the download blocker on the chunks
    _downloadManager.removeDownloadBlocker(chunks);

    // Blocks until every queued download is done, whether it completed, failed or was cancelled,
    // because the handler counts down for each finished operation.
    _latch.await();
  }

  @Override
  public boolean cancel() {
    boolean cancelSuccess = false;

    if (super.cancel()) {
      // Our cancel was successful, purge any downloaded assets for the collection
      _downloadManager.purgeAndDestroy();

      cancelSuccess = true;
    }

    return cancelSuccess;
  }
  @Override
  public boolean pause() {
    boolean pauseSuccess = false;
    if (super.pause()) {
      // Add downloadBlocker.
      _downloadManager.addDownloadBlocker(this, false);
      pauseSuccess = true;
    }

    return pauseSuccess;

  }
  @Override
  public boolean resume() {
    boolean resumeSuccess = false;
    if (super.resume()) {
      // Remove download blocker.
      _downloadManager.removeDownloadBlocker(this);
      resumeSuccess = true;
    }

    return resumeSuccess;  }

  @Override
  public String getThreadDescription() {
    return _collectionId;
  }



}
