package com.adobe.symposium2017.content.delegates;

import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.signal.Signal;

/**
 * Lifecycle of a piece of content in a collection. The controllers move content through the
 * windows OUTSIDE -> FAR -> NEAR -> IN_VIEW (the on* calls) and back (the onExit* calls); the
 * content loads what each state needs, reports how ready it is and hides its view while any
 * visibility blocker is held.
 */
public interface IContentLifecycle {
    /**
     * Declared in increasing closeness to the screen; LoadPriority and MemoryManager rely on the order.
     */
    enum LifecycleState {
        OUTSIDE,
        FAR,
        NEAR,
        IN_VIEW
    }

    /**
     * Declared in increasing order of readiness; ContentReadyHandler relies on the order.
     */
    enum ReadyState {
        NONE,
        PARTIAL,
        FULL
    }

    LifecycleState getLifecycleState();

    /**
     * Steps through the enter or exit calls until the content is in the given state.
     */
    void setLifecycleState(LifecycleState state, int subPriority, WindowLocation windowLocation);

    ReadyState getReadyState();
    void setReadyState(ReadyState readyState);

    /**
     * The handler hears the content each time its ready state changes.
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);
    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * The content's view stays invisible while at least one blocker is held.
     */
    void addVisibilityBlocker(Object blocker);

    /**
     * @return true when removing this blocker made the content visible
     */
    boolean removeVisibilityBlocker(Object blocker);

    void onFar(int subPriority, WindowLocation windowLocation);
    void onNear(int subPriority, WindowLocation windowLocation);
    void onInView();
    void onExitInView();
    void onExitNear();
    void onExitFar();

    /**
     * Focus is the content of the article that currently has the reader's attention.
     */
    void onFocus();
    void onUnfocus();
    boolean isFocused();
}
