package com.adobe.symposium2017.transition;

import android.transition.Transition;

/**
 * A {@link Transition.TransitionListener} whose callbacks do nothing, so listeners override only
 * the ones they need.
 */
public class SimpleTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {}

    @Override
    public void onTransitionEnd(Transition transition) {}

    @Override
    public void onTransitionCancel(Transition transition) {}

    @Override
    public void onTransitionPause(Transition transition) {}

    @Override
    public void onTransitionResume(Transition transition) {}
}
