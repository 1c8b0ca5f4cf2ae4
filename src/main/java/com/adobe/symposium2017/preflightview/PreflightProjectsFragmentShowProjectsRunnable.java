/*
 * Wraps the fragment's showProjectView call in a Runnable so it can be handed to code that runs
 * Runnables later.
 */
package com.adobe.symposium2017.preflightview;

class PreflightProjectsFragmentShowProjectsRunnable implements Runnable {

    final PreflightProjectsFragment fragment;

    PreflightProjectsFragmentShowProjectsRunnable(PreflightProjectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showProjectView();
    }
}
