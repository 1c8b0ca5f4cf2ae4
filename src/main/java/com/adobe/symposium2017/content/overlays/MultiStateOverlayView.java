/*
 * Shows one of several state views at a time and moves between them on actions, flings and a
 * background slideshow. The state ids are fixed at construction, while the state views are built
 * on each load and torn down on unload. showState toggles visibility and also writes the current
 * id to the data store so it survives reloads. The slideshow task sleeps on an executor thread and
 * posts each step to the UI thread through postStep; stopping cancels the future, whose interrupt
 * ends the sleep. _slideshow is guarded by the view's lock because both threads clear it.
 */
package com.adobe.symposium2017.content.overlays;

import android.view.View;

import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OverlayAction;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.content.overlays.binding.IOverlayActionTarget;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A multi-state overlay (slideshow): shows one state at a time, the one stored in the data store
 * or else the initial one. Actions go to a state, the next or the previous one, or play/pause the
 * slideshow, which steps every slideshowInterval ms (wrapping when it loops, stopping at the last
 * state otherwise). Auto-start plays it; a fling changes state when swiping is enabled.
 */
public class MultiStateOverlayView extends AbstractOverlayView<MultiStateOverlay> implements IOverlayActionTarget, HasOnGestureListener {
    /**
     * Makes the slideshow task of a view.
     */
    public static class PlaySlideshowTaskFactory {
        /**
         * Loops until interrupted or until postStep reports the last step. The interval is at
         * least 100 ms, so an interval of 0 still steps ten times a second.
         */
        public Runnable createTask(final MultiStateOverlayView view) {
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!Thread.currentThread().isInterrupted()) {
                            Thread.sleep(Math.max(100, view._overlay.slideshowInterval));
                            if (!view.postStep()) {
                                return;
                            }
                        }
                    } catch (InterruptedException e) {
                        // stopped
                    }
                }
            };
        }
    }

    private final IOverlayDataStore _dataStore;
    private final OverlayFactory _overlayFactory;
    private final PlaySlideshowTaskFactory _slideshowTaskFactory;
    /**
     * Matches _stateIds by index; empty while unloaded.
     */
    private final List<StateView> _stateViews = new ArrayList<>();
    private final List<String> _stateIds;
    /**
     * Index into _stateIds, set before any state view exists so that onLoad can show it.
     */
    private int _currentIndex;
    private Future<?> _slideshow = null;

    public MultiStateOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay overlay,
                                 IOverlayDataStore dataStore, OverlayFactory overlayFactory, PlaySlideshowTaskFactory slideshowTaskFactory,
                                 SignalFactory signalFactory, ThreadUtils threadUtils) {
        super(collectionContext, contentContext, overlay, overlay.autoStart, overlay.autoStartDelay, signalFactory);
        _dataStore = dataStore;
        _overlayFactory = overlayFactory;
        _slideshowTaskFactory = slideshowTaskFactory;
        _stateIds = new ArrayList<>(overlay.states.keySet());
        Object stored = dataStore == null ? null : dataStore.retrieveDataForOverlay(overlay);
        // A stored value that is not a String, or an id no longer among the states, gives index
        // -1, which falls back to 0.
        int index = _stateIds.indexOf(stored instanceof String ? stored : overlay.initialStateId);
        _currentIndex = Math.max(0, index);
    }

    @Override
    protected void onLoad() {
        float dpiScale = getDpiScale();
        for (String id : _stateIds) {
            StateView stateView = _overlayFactory.createStateView(_collectionContext, _contentContext, _overlay.states.get(id), dpiScale, _dataStore);
            _stateViews.add(stateView);
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            _childContent.add(stateView);
            // New state views start at this view's current lifecycle state, so they join the
            // lifecycle where the parent already is instead of waiting for its next change.
            stateView.getLifecycleDelegate().setLifecycleState(_lifecycleDelegate.getLifecycleState(), 0, null);
        }
        showState(_currentIndex);
    }

    @Override
    protected void onUnload() {
        stopSlideshow();
        for (StateView stateView : _stateViews) {
            // Each state view is taken to OUTSIDE before it is removed; a later load builds fresh
            // ones.
            stateView.getLifecycleDelegate().setLifecycleState(com.adobe.symposium2017.content.delegates.IContentLifecycle.LifecycleState.OUTSIDE, 0, null);
            removeView(stateView);
        }
        _childContent.clear();
        _stateViews.clear();
    }

    @Override
    protected void onAutoStart() {
        startTracking(true);
        startSlideshow();
    }

    @Override
    protected void onDisappear() {
        stopSlideshow();
    }

    public void goToState(String stateId) {
        int index = _stateIds.indexOf(stateId);
        if (index >= 0) {
            showState(index);
        } else {
            DpsLog.w(DpsLogCategory.OVERLAYS, "No state %s in %s", stateId, _overlay.id);
        }
    }

    /**
     * @return false when there is no next state (the last one and not looping)
     */
    public boolean nextState() {
        // Without loop the last state is an end: at index 2 of 3 states this returns false and
        // stays put.
        if (_currentIndex + 1 < _stateIds.size()) {
            showState(_currentIndex + 1);
        } else if (_overlay.loop && !_stateIds.isEmpty()) {
            showState(0);
        } else {
            return false;
        }
        return true;
    }

    public boolean previousState() {
        if (_currentIndex > 0) {
            showState(_currentIndex - 1);
        } else if (_overlay.loop && !_stateIds.isEmpty()) {
            showState(_stateIds.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    public synchronized void startSlideshow() {
        // A single state has nothing to step through, and a slideshow that is already running is
        // not started twice.
        if (_slideshow == null && _stateIds.size() > 1) {
            _slideshow = _executor.submit(_slideshowTaskFactory.createTask(this));
        }
    }

    public synchronized void stopSlideshow() {
        if (_slideshow != null) {
            // Cancelling with interrupt breaks the task out of Thread.sleep, which ends its loop.
            _slideshow.cancel(true);
            _slideshow = null;
        }
    }

    public synchronized boolean isPlaying() {
        return _slideshow != null;
    }

    /**
     * One slideshow step, from the slideshow thread; false once the slideshow is over.
     */
    private boolean postStep() {
        // Computed before nextState runs on the UI thread, from the index this step moves away
        // from. With 3 states at index 0 there is more to come (0+2<3); at index 1 this step shows
        // the last state and the slideshow ends.
        final boolean more = _overlay.loop || _currentIndex + 2 < _stateIds.size();
        onUiThread(new Runnable() {
            @Override
            public void run() {
                nextState();
            }
        });
        if (!more) {
            // Cleared here so isPlaying turns false and a later startSlideshow can submit a new
            // task.
            synchronized (this) {
                _slideshow = null;
            }
        }
        return more;
    }

    private void showState(int index) {
        _currentIndex = index;
        for (int i = 0; i < _stateViews.size(); i++) {
            _stateViews.get(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        // Nothing is stored when there are no states, since there is no id to look up.
        if (_dataStore != null && !_stateIds.isEmpty()) {
            _dataStore.storeDataForOverlay(_overlay, _stateIds.get(index));
        }
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Action types not listed here only report done.
                switch (action.type) {
                    case GO_TO_STATE: goToState(action.stateId); break;
                    case GO_TO_NEXT_STATE: nextState(); break;
                    case GO_TO_PREVIOUS_STATE: previousState(); break;
                    // PLAY passes false to startTracking, where onAutoStart passes true.
                    case PLAY: startTracking(false); startSlideshow(); break;
                    case PAUSE: stopSlideshow(); break;
                    case TOGGLE_PLAY_PAUSE:
                        if (isPlaying()) {
                            stopSlideshow();
                        } else {
                            startSlideshow();
                        }
                        break;
                }
                delegate.done();
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        // With swiping off no gesture listener is offered, so no fling reaches onFlingOverlay.
        return _overlay.swipeEnabled ? super.getOnGestureListener() : null;
    }

    @Override
    protected boolean onFlingOverlay(float velocityX) {
        // A fling ends the slideshow. A leftward fling (negative x velocity) goes forward and a
        // rightward one goes back, and the result tells whether the state changed.
        stopSlideshow();
        return velocityX < 0 ? nextState() : previousState();
    }
}
