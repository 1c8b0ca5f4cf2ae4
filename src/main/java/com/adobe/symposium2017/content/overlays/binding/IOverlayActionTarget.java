package com.adobe.symposium2017.content.overlays.binding;

import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OverlayAction;

/**
 * An overlay view that button actions can act on (go to a state, play, pause...).
 */
public interface IOverlayActionTarget {
    /**
     * Tells the action's runner when the target has finished (or given up) the action.
     */
    interface ExecutionDelegate {
        void done();
        void cancel();
    }

    /**
     * Runs the action; the target must call done() or cancel() on the delegate once it is over.
     */
    void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
}
