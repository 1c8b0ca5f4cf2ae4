/*
 * Tells a GridLayoutManager how many columns each row takes, using the adapter's view type:
 * project cards take one column and every other row spans the full width.
 */
package com.adobe.symposium2017.preflightview;

import android.support.v7.widget.GridLayoutManager;

class PreflightProjectsFragmentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final PreflightProjectsFragment fragment;
    final int columns;

    PreflightProjectsFragmentSpanSizeLookup(PreflightProjectsFragment fragment, int columns) {
        this.fragment = fragment;
        this.columns = columns;
    }

    @Override
    public int getSpanSize(int position) {
        // The fragment's adapter is read on every call, so it must be set before the grid lays
        // out.
        int itemType = this.fragment._projectsAdapter.getItemViewType(position);

        switch (itemType) {
            // --- Publication (project card) takes a single column; all other rows span the full width ---
            case 1:
                return 1;
            default:
                // With columns = 3, an account header returns 3 and fills its row, while the next
                // three cards return 1 each and share a row.
                return this.columns;
        }
    }
}
