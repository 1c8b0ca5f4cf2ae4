/*
 * Adds auto-start timing and binding-service registration to the general content lifecycle of an
 * overlay view. Moving near, far or in view registers the overlay with an optional
 * OverlayBindingActionService, and exiting far unregisters it. When the view is in view, focused
 * and unblocked, a DelayedStarter is scheduled that later calls onAutoStart. Leaving view, a
 * fragment stop, or a manual start cancels a pending start. Only one starter exists at a time, and
 * a starter that has already fired stays in _starter, blocking another auto-start until onUnfocus
 * clears it.
 */
package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegate;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.overlays.binding.OverlayBindingActionService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
    private final CollectionContext _context;
    private final Signal.Handler<Void> _fragmentPausedHandler;
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    private DelayedStarter _starter;
    private OverlayBindingActionService _bindingService;

    /**
     * With a non-null context, a fragment-stopped handler is subscribed here and removed in
     * onExitFar.
     */
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean shouldAutoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory) {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = shouldAutoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        _context = context;

        if (_context != null) {
            _fragmentPausedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void data) {
                    // Stops caused by a configuration change, such as a rotation, leave a pending
                    // start in place; any other stop cancels it.
                    if (!_context.getActivity().isChangingConfigurations()) {
                        cancelAutoStart();
                    }
                }
            };

            _context.getFragment().getStoppedSignal().add(_fragmentPausedHandler);
        } else {
            _fragmentPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content, boolean shouldAutoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory) {
        this(content, null, shouldAutoStart, autoStartDelay, context, executor, signalFactory);
    }

    /**
     * This form never auto-starts: it has no context or executor, a zero delay and auto-start off.
     */
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView() {
        registerWithBindingService();

        super.onInView();

        // autoStart runs after super.onInView because canAutoStart reads _state.
        autoStart();
    }

    /* Subclasses should override
     */
    public void onAutoStart() {
    }

    /**
     * Outside IN_VIEW this only logs an error. In view, it cancels a pending auto-start so that
     * the start cannot fire after a manual start.
     */
    public void manuallyStart() {
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        } else {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int subPriority, WindowLocation windowLocation) {
        // Registration is repeated on each transition, so the binding service may receive
        // registerOverlay several times for the same overlay.
        registerWithBindingService();

        super.onNear(subPriority, windowLocation);

        cancelAutoStart();
    }

    @Override
    public void onFar(int subPriority, WindowLocation windowLocation) {
        registerWithBindingService();

        super.onFar(subPriority, windowLocation);

        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();

        cancelAutoStart();
        unregisterWithBindingService();

        if (_context != null) {
            _context.getFragment().getStoppedSignal().remove(_fragmentPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();

        autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();

        // Unlike cancelAutoStart, resetAutoStart clears _starter even after it has fired, which
        // allows a new auto-start on the next focus.
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        // Removing a blocker may be the last condition needed, so an auto-start is attempted.
        boolean setVisible = super.removeVisibilityBlocker(blocker);

        autoStart();

        return setVisible;
    }

    /* Subclasses can override this */
    protected boolean canAutoStart() {
        // This requires all three conditions at once: IN_VIEW state, focus and no visibility
        // blockers.
        return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        if (_autoStart && _starter == null && canAutoStart()) {
            // A zero or negative delay runs on the executor if there is one, and otherwise
            // synchronously on the calling thread. A positive delay needs a non-null executor.
            if (_autoStartDelay <= 0) {
                _starter = new DelayedStarter(0);
                if (_executor != null) {
                    _executor.execute(_starter);
                } else {
                    _starter.run();
                }
            } else {
                _starter = new DelayedStarter(_autoStartDelay);
                _executor.execute(_starter);
            }
        }
    }

    /* Subclasses can override this */
    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {
        // The starter is dropped only if it had not yet fired. A starter that has fired stays set,
        // so autoStart will not run again until resetAutoStart.
        if (_starter != null && _starter.cancel()) {
            _starter = null;
        }
    }

    private void registerWithBindingService() {
        if (_bindingService != null) {
            // The content must be an IOverlayView whose dynamic content is an Article, or these
            // casts throw.
            Article article = (Article) ((IOverlayView) _content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView) _content).getData();
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = (Article) ((IOverlayView) _content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView) _content).getData();
            _bindingService.unregisterOverlay(article, overlay);
        }
    }

    /**
     * Waits on its own monitor for the delay, and cancel wakes it early through notifyAll. For
     * example, with a 500 ms delay and a cancel at 200 ms, the wait ends, _canceled is true,
     * onAutoStart is skipped, and cancel returns true.
     */
    private class DelayedStarter implements Runnable {
        private boolean _canceled = false;  // checked before starting, after any delay
        private boolean _hasStarted = false;
        private int _delay;

        public DelayedStarter(int delay) {
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            if (_delay > 0) {
                try {
                    // An interrupt also ends the wait early, and the start checks below still run.
                    this.wait(_delay);
                } catch (InterruptedException e) {}
            }

            // State and focus are checked again because either may have changed during the delay.
            // Visibility blockers and any overridden start condition are rechecked as well.
            if (!_canceled && canAutoStart()) {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel() {
            _canceled = true;
            this.notifyAll();
            return !_hasStarted;
        }
    }
}
