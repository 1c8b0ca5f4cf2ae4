/*
 * Meters article previews: while the focused element of a collection is a previewable, unentitled
 * article, a background task waits a configured number of seconds and then records the article as
 * viewed. The collection scroll signal moves the focus; page changes inside the focused article
 * and fragment start/stop signals restart or stop the timer. Each dwell owns a one-count latch:
 * stopDwell() counts it down to end the wait early, which logs partial preview time, while a
 * timeout commits the view through EntitlementService. Focus, the dwellable set and the latch are
 * shared with the executor thread and guarded by the instance monitor. The injected fields must be
 * filled before the constructor reads settings.
 */
package com.adobe.symposium2017.collectionview.paywall;

import android.app.Activity;
import android.widget.Toast;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeToast;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.controller.CollectionScrollPositionManager;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ArticleScrollPosition;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.ScrollPosition;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Manages keeping track of which element should be marked as the dwell element.
 *
 */
public class MeteringDwellManager {
    @Inject BackgroundExecutor _executor;
    @Inject EntitlementService _entitlementService;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject ArticleEvents _articleEvents;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    /**
     * Dwell duration in seconds, used both as the await timeout and as the preview time reported
     * for a completed dwell.
     */
    private final int _dwellTime;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private CollectionScrollPosition _scrollPosition;

    private CollectionElement _focusElement = null;

    private final Set<CollectionElement> _dwellableElements = new HashSet<>();
    private final CollectionContext _context;

    /**
     * One latch per scheduled dwell with a count of 1. The runnable keeps its own reference, so
     * replacing or nulling this field does not affect a wait that is already running.
     */
    private CountDownLatch _dwellLatch = null;
    /**
     * Start time and content captured when the runnable begins waiting, so that an early stop can
     * report how long that specific content was shown.
     */
    private long _analyticsDwellTimestamp = 0;
    private ContentElement _analyticsCachedContent = null;

    /**
     * Set by restartDwell() when it queues the runnable and cleared when the runnable starts.
     * While it is set, further restarts do not queue another run.
     */
    private final AtomicBoolean _dwellRequested = new AtomicBoolean(false);

    /**
     * While true, restartDwell() schedules nothing. It is toggled only by fragment stop/start, not
     * by configuration changes.
     */
    private boolean _isFragmentStopped = false;

    private Runnable _dwellRunnable = new Runnable() {
        @Override
        public void run() {
            // Claims the pending request under the lock. A null latch means there was no request
            // or no focus, and the task then ends without waiting.
            CountDownLatch dwellLatch = null;
            synchronized (MeteringDwellManager.this) {
                // Take the latch on which to wait.
                if (_dwellRequested.getAndSet(false) && _focusElement != null) {
                    dwellLatch = _dwellLatch;
                    _analyticsDwellTimestamp = System.currentTimeMillis();
                    _analyticsCachedContent = _focusElement.getContentElement();
                }
            }

            if (dwellLatch != null) {
                DpsLog.v(DpsLogCategory.METERING, "Starting new dwell.");

                try {
                    // Returns either when stopDwell() counts the latch down or when _dwellTime
                    // seconds pass.
                    dwellLatch.await(_dwellTime, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt abandons this dwell without registering a view or tracking
                    // preview time.
                    DpsLog.e(DpsLogCategory.METERING, "Dwell timer interrupted. We should decrement the latch instead.");
                    return;
                }

                // A count of zero means stopDwell() ended the wait. A timeout leaves the count at
                // 1.
                if (dwellLatch.getCount() == 0) {
                    // The latch was decremented before we finished waiting, which means that the dwell
                    // timer was stopped.
                    if (_analyticsCachedContent != null &&
                            _analyticsCachedContent instanceof  Article &&
                            ((Article) _analyticsCachedContent).canPreview()) {
                        // Example: a stop 7,500 ms after the wait began reports 7.5 seconds of
                        // preview.
                        long elapsedTimeMillis = System.currentTimeMillis() - _analyticsDwellTimestamp;
                        double elapsedTime = (double)elapsedTimeMillis / 1000.0;
                        _articleEvents.trackPreview(_analyticsCachedContent, elapsedTime);
                    }
                    DpsLog.v(DpsLogCategory.METERING, "Stopped dwell");

                } else {
                    // Dwell time elapsed.
                    Article articleToRegister = null;
                    // Rechecks under the lock, because focus or registration may have changed
                    // during the wait. Only an article that is still both focused and dwellable is
                    // committed.
                    synchronized (MeteringDwellManager.this) {
                        ContentElement<?> content = _focusElement != null ? _focusElement.getContentElement() : null;
                        if (_dwellableElements.contains(_focusElement) && content instanceof Article) {
                            articleToRegister = (Article) content;
                        }
                    }

                    if (articleToRegister != null && articleToRegister.canPreview()) {
                        DpsLog.d(DpsLogCategory.METERING, "Dwell completed for article %s", articleToRegister.getId());
                        _entitlementService.registerArticleViewed(articleToRegister);
                        // A completed dwell reports the full configured duration rather than a
                        // measured time.
                        _articleEvents.trackPreview(articleToRegister, _dwellTime);
                    }
                }
            }
        }
    };

    /**
     * Reacts only to "scrollPosition" changes. The cached position is always refreshed, but focus
     * is recomputed only when the focus index or the viewable-elements reference differs; this is
     * a reference comparison, not a content comparison.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            if ("scrollPosition".equals(change.getPropertyName())) {
                CollectionScrollPosition oldScrollPosition = (CollectionScrollPosition) change.getOldValue();
                _scrollPosition = (CollectionScrollPosition) change.getNewValue();
                if (oldScrollPosition.getFocusIndex() != _scrollPosition.getFocusIndex() ||
                        oldScrollPosition.getViewableElements() != _scrollPosition.getViewableElements()) {
                    updateFocusIndex(_scrollPosition.getFocusIndex());
                }
            }
        }
    };

    /**
     * Attached to the focused element only for non-smooth-scrolling articles. Each change in the
     * batch that lands on a new page of the article, or that first becomes an
     * ArticleScrollPosition, restarts the timer from zero.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _articlePageChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> data) {
            for (PropertyChange<CollectionElement> change : data) {
                if ("scrollPosition".equals(change.getPropertyName())) {
                    ScrollPosition oldPosition = (ScrollPosition) change.getOldValue();
                    ScrollPosition newPosition = (ScrollPosition) change.getNewValue();
                    if (newPosition instanceof ArticleScrollPosition &&
                            (!(oldPosition instanceof ArticleScrollPosition) ||
                                    ((ArticleScrollPosition) oldPosition).getFocusIndex() != ((ArticleScrollPosition) newPosition).getFocusIndex())) {
                        restartDwell();
                    }
                }
            }
        }
    };

    /**
     * Stops caused by a configuration change such as rotation are ignored, so the dwell keeps
     * running. When the activity is finishing, every handler this manager attached is removed.
     */
    private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            Activity activity = _context.getActivity();
            if (!activity.isChangingConfigurations()) {
                _isFragmentStopped = true;
                stopDwell();

                if (activity.isFinishing()) {
                    _context.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
                    _context.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
                    _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                    if (_focusElement != null) {
                        _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
                    }
                }
            }
        }
    };

    /**
     * Mirrors the stop handler: a real restart clears the stopped flag and starts a fresh dwell
     * for the current focus.
     */
    private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            Activity activity = _context.getActivity();
            if (!activity.isChangingConfigurations()) {
                _isFragmentStopped = false;
                restartDwell();
            }
        }
    };

    /**
     * Constructor.
     * @param context - CollectionContext
     * @param scrollPositionManager - manager of the collection scroll position
     */
    public MeteringDwellManager(CollectionContext context, CollectionScrollPositionManager scrollPositionManager) {
        // Injection must happen first, because _settingsService is read on the next lines.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        boolean isTablet = MainApplication.isTablet();
        Integer dwellTime = _settingsService.getInteger(isTablet ? "MeteringDwell/Tablet" : "MeteringDwell/Phone");
        // Falls back when the setting is absent. For example, a tablet with no
        // "MeteringDwell/Tablet" value dwells for 25 seconds, and a phone in the same case dwells
        // for 15.
        _dwellTime = dwellTime == null ? (isTablet ? 25 : 15) : dwellTime;

        _scrollPositionManager = scrollPositionManager;
        _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
        _scrollPosition = _scrollPositionManager.getScrollPosition();

        _context = context;
        // Starts in the stopped state if a DpsActivity is already stopped, so no dwell begins
        // until a start signal arrives.
        _isFragmentStopped = (_context.getActivity() instanceof DpsActivity) && (_context.getActivity().isActivityStopped());
        _context.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
        _context.getFragment().getStartedSignal().add(_fragmentStartedHandler);
    }

    /**
     * Restart the dwell timer for the current focus element.
     */
    private synchronized void restartDwell() {
        // Always ends any running wait first, so a restart never leaves two latches pending. A
        // null focus is never in the set, because null registration throws, so no dwell starts
        // without focus.
        stopDwell();
        if (!_isFragmentStopped &&
                _dwellableElements.contains(_focusElement) &&
                !_dwellRequested.getAndSet(true)) {
            // The latch is created before the runnable is queued, so the runnable finds it when it
            // takes the lock.
            _dwellLatch = new CountDownLatch(1);
            _executor.execute(_dwellRunnable);

            ContentElement<?> content = _focusElement.getContentElement();
            if (content instanceof Article && !((Article)content).isSmoothscrolling()) {
                _focusElement.getChangedSignal().add(_articlePageChangedHandler);
            }

            // The toast goes through the UI thread because restartDwell() can be reached from
            // background signal dispatch.
            if (_entitlementService.shouldShowMeteringToast()) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChromeToast.show(MainApplication.getAppContext(), String.format(MainApplication.getAppContext().getResources().getString(R.string.paywall_metering_toast), _deviceUtils.getApplicationLabel()), Toast.LENGTH_LONG, _chromeCustomization);
                    }
                });
            }
        }
    }

    /**
     * Stops the dwell timer for the current focus element.
     */
    private synchronized void stopDwell() {
        // Safe to call repeatedly: once the latch is nulled, later calls do nothing.
        if (_dwellLatch != null) {
            DpsLog.v(DpsLogCategory.METERING, "Stopping dwell");
            _dwellLatch.countDown();
            _dwellLatch = null;
        }
    }

    /**
     * Update the focus element based on the current scroll position.
     * @param newIndex - new scroll index
     */
    private synchronized void updateFocusIndex(int newIndex) {
        CollectionElement newFocus;
        if (_focusElement != null) {
            // Detaches the page-change handler from the old focus so it no longer restarts dwells
            // for an element that lost focus.
            _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
            _focusElement = null;
        }

        newFocus = _scrollPosition.getElementAtViewableIndex(newIndex);
        // When no element sits at the index, focus stays null and no new dwell is scheduled.
        if (newFocus != null) {
            _focusElement = newFocus;

            restartDwell();
        }
    }

    /**
     * Register a displayed element as dwellable if its content can be previewed.
     * @param element - displayed CollectionElement
     */
    public synchronized void registerDisplayedElement(CollectionElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Cannot register null element.");
        }
        // Resolves focus lazily on the first registration, because the constructor does not
        // compute it.
        if (_focusElement == null) {
            updateFocusIndex(_scrollPosition.getFocusIndex());
        }

        ContentElement<?> content = element.getContentElement();

        // We only start the dwell timer if:
        // 1) The collection IS NOT already entitled
        // 2) The content IS NOT already entitled
        // 3) The content can be previewed
        if (content instanceof Article) {
            Article article = (Article)content;
            // add() returns false for an element that is already registered, so repeated
            // registration neither logs nor restarts the timer.
            if (!element.getCollection().isEntitled() && !article.isEntitled() &&
                    article.canPreview() &&
                    _dwellableElements.add(element)) {
                DpsLog.v(DpsLogCategory.METERING, "Registered dwellable content element %s", article.getId());
                // Only the focused element starts a dwell. Other elements just become eligible for
                // when focus reaches them.
                if (_focusElement == element) {
                    restartDwell();
                }
            }
        }
    }

    /**
     * Unregister a CollectionElement from being dwellable
     * @param element - element to unregister
     */
    public synchronized void unregisterDisplayedElement(CollectionElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Cannot unregister null element.");
        }

        // Stops the timer only when the removed element is the current focus. A running dwell
        // would otherwise still commit, but the post-wait check rejects elements that are no
        // longer in the set.
        if (_dwellableElements.remove(element)) {
            DpsLog.v(DpsLogCategory.METERING, "Unregistered dwellable content element %s", element.getContentElement().getId());
            if (_focusElement == element) {
                stopDwell();
            }
        }
    }
}
