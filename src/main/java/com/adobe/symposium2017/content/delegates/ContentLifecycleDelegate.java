/*
 * Moves one content through lifecycle states one step at a time, with every step ending in enter,
 * which records the state, sub-priority and window and pushes them to each child.
 * setLifecycleState walks down through the onExit* hooks, re-enters NEAR or FAR when only the
 * priority changed, then walks up through the on* hooks, so subclass overrides see every
 * intermediate state. Ready-state changes go out through one signal. The visibility blocker set is
 * shared with a runnable that applies it to the view on the main thread.
 */
package com.adobe.symposium2017.content.delegates;

import android.os.Looper;
import android.view.View;

import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base lifecycle delegate: keeps the lifecycle state, window and focus of one IContent, its ready
 * state (dispatched to the ready handlers) and its visibility blockers (applied to the content's
 * view). Subclasses load and unload in the on* and onExit* hooks, calling super first. Its
 * children (layers, states, nested overlays) follow its lifecycle state and focus.
 */
public class ContentLifecycleDelegate implements IContentLifecycle {
    protected final IContent _content;
    protected final LoadPriority.ContentType _contentType;
    /**
     * Volatile because subclasses read it inside runnables on the UI thread while transitions may
     * run on other threads.
     */
    protected volatile LifecycleState _state = LifecycleState.OUTSIDE;
    protected volatile boolean _isFocused = false;
    /**
     * Last values given to enter; onExitInView and onExitNear keep them, and onExitFar resets them
     * to 0 and null.
     */
    protected int _subPriority = 0;
    protected WindowLocation _windowLocation = null;
    /**
     * Synchronized because blockers may be added or removed from any thread, while the set is read
     * on the UI thread.
     */
    protected final Set<Object> _visibilityBlockers = Collections.synchronizedSet(new HashSet<>());
    private volatile ReadyState _readyState = ReadyState.NONE;
    private final SignalFactory.SignalImpl<IContent> _readyStateSignal;
    /**
     * Copy-on-write so the loops in enter and onFocus iterate a snapshot even if children are
     * added or removed meanwhile.
     */
    private final List<IContent> _children = new CopyOnWriteArrayList<>();

    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        _content = content;
        _contentType = contentType;
        _readyStateSignal = signalFactory.createSignal();
    }

    /**
     * The contents that follow this one's lifecycle state and focus; callers add and remove them.
     */
    public List<IContent> getChildren() {
        return _children;
    }

    /**
     * The children's memory estimate in the state.
     */
    public int getChildrenMemoryEstimate(LifecycleState lifecycleState) {
        int estimate = 0;
        for (IContent child : _children) {
            estimate += child.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }

    /**
     * The priority of loads made for the current state and window.
     */
    public LoadPriority getLoadPriority() {
        return new LoadPriority(_contentType, _state, _subPriority);
    }

    @Override
    public LifecycleState getLifecycleState() {
        return _state;
    }

    @Override
    public void setLifecycleState(LifecycleState state, int subPriority, WindowLocation windowLocation) {
        // Each pass relies on the onExit* hook lowering _state by one step through enter, so
        // overrides must call super or this loop never ends. From IN_VIEW to FAR, onExitInView is
        // called and then onExitNear.
        while (_state.ordinal() > state.ordinal()) {
            switch (_state) {
                case IN_VIEW: onExitInView(); break;
                case NEAR: onExitNear(); break;
                default: onExitFar(); break;
            }
        }
        // Going from IN_VIEW to NEAR with sub-priority 2, onExitInView keeps the old sub-priority,
        // so this block then calls onNear(2, …). IN_VIEW and OUTSIDE have no priority to update.
        if (_state == state && (subPriority != _subPriority || windowLocation != _windowLocation)) {
            // Same state in another window: only the priority changes.
            if (state == LifecycleState.NEAR) {
                onNear(subPriority, windowLocation);
            } else if (state == LifecycleState.FAR) {
                onFar(subPriority, windowLocation);
            }
        }
        // Only the final step gets the requested sub-priority: from OUTSIDE to NEAR with 3, the
        // calls are onFar(0, w) and then onNear(3, w). IN_VIEW always enters with 0 and
        // WindowLocation.IN_VIEW.
        while (_state.ordinal() < state.ordinal()) {
            switch (_state) {
                case OUTSIDE: onFar(state == LifecycleState.FAR ? subPriority : 0, windowLocation); break;
                case FAR: onNear(state == LifecycleState.NEAR ? subPriority : 0, windowLocation); break;
                default: onInView(); break;
            }
        }
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    @Override
    public void setReadyState(ReadyState readyState) {
        // Setting the same state again dispatches nothing.
        if (_readyState != readyState) {
            _readyState = readyState;
            _readyStateSignal.dispatch(_content);
        }
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyStateSignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyStateSignal.remove(handler);
    }

    @Override
    public void addVisibilityBlocker(Object blocker) {
        // A duplicate blocker is not added again and does not trigger an update.
        if (_visibilityBlockers.add(blocker)) {
            updateVisibility();
        }
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        // False for an unknown blocker or while others remain; only the removal that empties the
        // set updates the view.
        boolean madeVisible = _visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty();
        if (madeVisible) {
            updateVisibility();
        }
        return madeVisible;
    }

    /**
     * Applies the blockers to the content's view, on the UI thread.
     */
    private void updateVisibility() {
        final View view = _content.getView();
        // With no view yet, nothing is applied; the view picks up the blockers at the next change.
        if (view != null) {
            Runnable apply = new Runnable() {
                @Override
                public void run() {
                    // The set is read when the runnable runs, so a posted run applies the latest
                    // state, not the state at posting time.
                    view.setVisibility(_visibilityBlockers.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                apply.run();
            } else {
                view.post(apply);
            }
        }
    }

    @Override
    public void onFar(int subPriority, WindowLocation windowLocation) {
        enter(LifecycleState.FAR, subPriority, windowLocation);
    }

    @Override
    public void onNear(int subPriority, WindowLocation windowLocation) {
        enter(LifecycleState.NEAR, subPriority, windowLocation);
    }

    @Override
    public void onInView() {
        enter(LifecycleState.IN_VIEW, 0, WindowLocation.IN_VIEW);
    }

    @Override
    public void onExitInView() {
        enter(LifecycleState.NEAR, _subPriority, _windowLocation);
    }

    @Override
    public void onExitNear() {
        enter(LifecycleState.FAR, _subPriority, _windowLocation);
    }

    @Override
    public void onExitFar() {
        enter(LifecycleState.OUTSIDE, 0, null);
    }

    /**
     * Fields are updated before the children are told, so a child's hooks see this content already
     * in the new state.
     */
    private void enter(LifecycleState state, int subPriority, WindowLocation windowLocation) {
        DpsLog.v(DpsLogCategory.CONTENT_LIFECYCLE, "%s: %s -> %s (%s)", _content.getClass().getSimpleName(), _state, state, windowLocation);
        _state = state;
        _subPriority = subPriority;
        _windowLocation = windowLocation;
        for (IContent child : _children) {
            // Each child steps through its own hooks toward the same state.
            child.getLifecycleDelegate().setLifecycleState(state, subPriority, windowLocation);
        }
    }

    @Override
    public void onFocus() {
        _isFocused = true;
        for (IContent child : _children) {
            child.getLifecycleDelegate().onFocus();
        }
    }

    @Override
    public void onUnfocus() {
        _isFocused = false;
        for (IContent child : _children) {
            child.getLifecycleDelegate().onUnfocus();
        }
    }

    @Override
    public boolean isFocused() {
        return _isFocused;
    }
}
