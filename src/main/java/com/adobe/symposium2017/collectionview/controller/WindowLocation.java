package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.content.delegates.IContentLifecycle;

/**
 * The locations of the windows surrounding the in-view window, each with a lifecycle state, a distance from the
 * in-view window and a sub-priority within its distance.
 */
public enum WindowLocation {
    /**
     * Distance is positive to the right and down, negative to the left and up. Sub-priority runs 0
     * to 3 and orders the locations that share one lifecycle state, for example NEAR_RIGHT 0
     * before NEAR_UP 3.
     */
    IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true),
    NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR, 1, 0, true),
    NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR, 1, 1, true),
    NEAR_LEFT(IContentLifecycle.LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(IContentLifecycle.LifecycleState.NEAR, -1, 3, true),
    FAR_RIGHT(IContentLifecycle.LifecycleState.FAR, 2, 0, true),
    FAR_DOWN(IContentLifecycle.LifecycleState.FAR, 2, 1, true),
    FAR_LEFT(IContentLifecycle.LifecycleState.FAR, -2, 2, true),
    FAR_UP(IContentLifecycle.LifecycleState.FAR, -2, 3, true);

    private final IContentLifecycle.LifecycleState _initialState;
    /**
     * Enum constants exist once per class loader, so this state and _enabled are shared by every
     * user of a location.
     */
    private IContentLifecycle.LifecycleState _state;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    private volatile boolean _enabled;

    WindowLocation(IContentLifecycle.LifecycleState state, int distanceFromCenter, int subPriorityWithinWindow,
                   boolean enabled) {
        _initialState = state;
        _state = state;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _state;
    }

    public void setLifecycleState(IContentLifecycle.LifecycleState state) {
        _state = state;
    }

    /**
     * Returns the signed distance from the in view window.  0 for the in-view window, 1 or -1 for the near
     * neighbors, and 2 or -2 for the far neighbors.
     *
     * @return distance from the in view window
     */
    public int getDistanceFromInView() {
        return _distanceFromCenter;
    }

    public int getSubPriorityWithinWindow() {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * This restores only the lifecycle state. The enabled flag keeps whatever setEnabled last set.
     */
    public void reset() {
        _state = _initialState;
    }
}
