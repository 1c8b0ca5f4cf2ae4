/*
 * Queues article downloads for one collection and runs at most two at a time on the background
 * executor. requestArticleDownload records a request per element and queues a task for it.
 * scheduleDownloads moves tasks from the queue to the executor while nothing blocks them, picking
 * the one nearest the focused index. onTaskFinished frees the slot, drops a finished request and
 * schedules again. All maps, lists and counters are guarded by this object's monitor. Cancelling,
 * pausing and resuming operations, and reporting the pending flag, happen outside that monitor.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.controller.CollectionScrollPositionManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Downloads the articles of one collection, a few at a time, nearest to the focused article
 * first (when a scroll position manager is given), else in request order. Each request is an
 * ArticleDownloadFutureTask that runs the article's download-and-parse bucket. While any blocker
 * is registered no further download starts; a blocker may also pause the running ones.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager {

    /**
     * _runningTasks counts against this limit.
     */
    private static final int MAX_CONCURRENT_DOWNLOADS = 2;

    /**
     * These fields stay null until the constructor's inject call, so that call must come before
     * any use.
     */
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;

    private final Collection _collection;
    private final boolean _reportsPendingDownloads;
    private final CollectionScrollPositionManager _scrollPositionManager;
    /**
     * Holds one request per element, in insertion order. A request leaves the map when its task
     * ends with its operation done, when it is cancelled, or when the manager is purged. An empty
     * map means there are no pending downloads.
     */
    private final Map<CollectionElement, ArticleDownloadRequest> _requests = new LinkedHashMap<>();
    /**
     * Holds tasks not yet handed to the executor. Their list order is request order, which is used
     * when there is no focus position.
     */
    private final List<ArticleDownloadFutureTask> _queuedTasks = new ArrayList<>();
    /**
     * Compared by reference, so two distinct blocker objects count separately even if they are
     * equal.
     */
    private final Set<Object> _blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /**
     * Incremented under the lock before execute and decremented in onTaskFinished.
     */
    private int _runningTasks = 0;
    /**
     * Never cleared. After it is set, new requests are cancelled at once instead of being queued.
     */
    private boolean _isDestroyed = false;

    /**
     * @param reportsPendingDownloads true for the manager of a visible collection, whose pending
     *                                downloads hold back low-priority work (see
     *                                ApplicationDownloadManager)
     */
    public CollectionDownloadManager(Collection collection, boolean reportsPendingDownloads,
                                     CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory) {
        super(signalFactory);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collection = collection;
        _reportsPendingDownloads = reportsPendingDownloads;
        _scrollPositionManager = scrollPositionManager;
    }

    @Override
    Entity getEntity() {
        return _collection;
    }

    /**
     * Queues the download and parse of the article (after its update for a pin), or returns the
     * unfinished one already queued for this element.
     *
     * @param viewableIndex the article's index among the viewable elements, for the priority
     */
    public Operation<OperationProgress> requestArticleDownload(Collection collection, CollectionElement collectionElement, Article article,
                                                               int viewableIndex, boolean isPin) {
        Operation<OperationProgress> operation;
        synchronized (this) {
            // An unfinished request is reused and only its index is updated, so its priority
            // follows the view; isPin is then ignored. A request whose operation is done is
            // replaced.
            ArticleDownloadRequest existing = _requests.get(collectionElement);
            if (existing != null && !existing.operation.isDone()) {
                existing.viewableIndex = viewableIndex;
                return existing.operation;
            }

            // A pin updates the article first (as its view does before it asks for the download),
            // so entitlements cleared by a sign-in are fetched again.
            operation = isPin ? _operationFactory.createDynamicContentUpdateAndDownloadOperationList(collection, collectionElement, article, false)
                    : _operationFactory.createDynamicContentDownloadAndParseOperationBucket(article, collectionElement, false);
            ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE,
                    collectionElement, article, viewableIndex, operation);
            _requests.put(collectionElement, request);
            // After destruction the new operation is returned already cancelled and is never
            // queued.
            if (_isDestroyed) {
                operation.cancel();
                return operation;
            }
            _queuedTasks.add(ArticleDownloadFutureTask.create(request));
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Queued article download %s (pin: %b)", article.getId(), isPin);
        }
        // Runs outside the lock, because setHasPendingDownloads and execute call out.
        updatePendingDownloads();
        scheduleDownloads();
        return operation;
    }

    public void cancelDownloadRequest(CollectionElement collectionElement) {
        ArticleDownloadRequest request;
        synchronized (this) {
            request = _requests.remove(collectionElement);
            if (request == null)
                return;
            // A task that has not started is dropped from the queue. A running task ends through
            // the cancel below, and onTaskFinished then no longer finds this request in the map.
            removeQueuedTask(request);
        }
        request.operation.cancel();
        updatePendingDownloads();
    }

    /**
     * Cancels every request and accepts no new ones.
     */
    public void purgeAndDestroy() {
        List<ArticleDownloadRequest> requests;
        synchronized (this) {
            // Set under the same lock that scheduleDownloads checks, so nothing new starts
            // afterwards. Tasks already running still decrement the counter when they finish.
            _isDestroyed = true;
            requests = new ArrayList<>(_requests.values());
            _requests.clear();
            _queuedTasks.clear();
        }
        for (ArticleDownloadRequest request : requests)
            request.operation.cancel();
        updatePendingDownloads();
    }

    @Override
    public void addDownloadBlocker(Object blocker, boolean pauseActiveDownloads) {
        List<ArticleDownloadRequest> requests;
        synchronized (this) {
            _blockers.add(blocker);
            requests = new ArrayList<>(_requests.values());
        }
        if (pauseActiveDownloads) {
            for (ArticleDownloadRequest request : requests)
                if (request.operation.isActive())
                    request.operation.pause();
        }
    }

    @Override
    public void removeDownloadBlocker(Object blocker) {
        List<ArticleDownloadRequest> requests;
        synchronized (this) {
            // Nothing happens when the blocker was not registered or when others remain. Only the
            // removal that empties the set resumes operations and schedules again.
            if (!_blockers.remove(blocker) || !_blockers.isEmpty())
                return;
            requests = new ArrayList<>(_requests.values());
        }
        for (ArticleDownloadRequest request : requests)
            if (request.operation.isActive())
                request.operation.resume();
        scheduleDownloads();
    }

    /**
     * Matches the request by reference and removes the first match only; callers hold the lock.
     */
    private void removeQueuedTask(ArticleDownloadRequest request) {
        for (int i = 0; i < _queuedTasks.size(); i++) {
            if (_queuedTasks.get(i).request == request) {
                _queuedTasks.remove(i);
                return;
            }
        }
    }

    /**
     * Each pass dequeues one task under the lock and hands it to the executor outside the lock.
     * For example, with five tasks queued and none running, two passes start tasks and the third
     * returns, leaving three queued.
     */
    private void scheduleDownloads() {
        while (true) {
            final ArticleDownloadFutureTask task;
            synchronized (this) {
                if (_isDestroyed || !_blockers.isEmpty() || _runningTasks >= MAX_CONCURRENT_DOWNLOADS || _queuedTasks.isEmpty())
                    return;
                task = _queuedTasks.remove(nextTaskIndex());
                _runningTasks++;
            }
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The finally block releases the slot even when the task throws; without
                        // it the count would never come back down.
                        task.run();
                    } finally {
                        onTaskFinished(task);
                    }
                }
            });
        }
    }

    /**
     * The queued task closest to the focused article, or the oldest one.
     */
    private int nextTaskIndex() {
        // Called under the lock and picks the smallest absolute distance to the focus index. A tie
        // keeps the earlier queued task because the comparison is strict. For example, with focus
        // 5 and queued indices 3, 7 and 4, the distances are 2, 2 and 1, so the task at 4 is
        // chosen; without the 4, the 3 would be chosen.
        CollectionScrollPosition position = _scrollPositionManager == null ? null : _scrollPositionManager.getScrollPosition();
        if (position == null)
            return 0;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < _queuedTasks.size(); i++) {
            int distance = Math.abs(_queuedTasks.get(i).request.viewableIndex - position.getFocusIndex());
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void onTaskFinished(ArticleDownloadFutureTask task) {
        synchronized (this) {
            _runningTasks--;
            // The request is removed only if the map still holds this same request and its
            // operation is done. A replaced or cancelled entry is left alone.
            if (_requests.get(task.request.collectionElement) == task.request && task.request.operation.isDone())
                _requests.remove(task.request.collectionElement);
        }
        updatePendingDownloads();
        scheduleDownloads();
    }

    private void updatePendingDownloads() {
        // Only a manager built with reportsPendingDownloads sets the flag.
        if (!_reportsPendingDownloads)
            return;
        boolean hasPending;
        synchronized (this) {
            hasPending = !_requests.isEmpty();
        }
        setHasPendingDownloads(hasPending);
    }
}
