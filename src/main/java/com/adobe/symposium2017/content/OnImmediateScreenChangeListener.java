package com.adobe.symposium2017.content;

/**
 * An implementation of this can be added to any delegate to listen to screen changes as soon as they happen.
 * {@link #onImmediateScreenEnter()} gets called immediately for the most active screen.
 */
public interface OnImmediateScreenChangeListener
{
    /**
     * Gets called immediately when an active screen is entered, even if the swipe is still in progress.
     */
    void onImmediateScreenEnter();

    /**
     * Gets called immediately when an active screen is exited.
     */
    void onImmediateScreenExit();
}
