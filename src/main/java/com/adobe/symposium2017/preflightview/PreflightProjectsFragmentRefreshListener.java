/*
 * Connects swipe-to-refresh to the fragment: each pull calls refreshAccounts on whatever
 * PreflightModel the fragment's field holds at that moment.
 */
package com.adobe.symposium2017.preflightview;

import android.support.v4.widget.SwipeRefreshLayout;

class PreflightProjectsFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final PreflightProjectsFragment fragment;

    PreflightProjectsFragmentRefreshListener(PreflightProjectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment._preflightModel.refreshAccounts();
    }
}
