/*
 * Lays out five debugging tiles side by side, one per window from two to the left of the page in
 * view to two to the right of it, in a strip one fifth of the height it is given. setInfo sends a
 * PeekabooInfo to the tile for its window's distance. It first clears that info from any other
 * tile, so one info shows in at most one tile. onMeasure and onLayout split the width into fifths,
 * and setMaxSize passes the snapshot size on to all five tiles.
 */
package com.adobe.symposium2017.placeholder.peekaboo;

import android.content.Context;
import android.view.ViewGroup;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;

public class PeekabooController extends ViewGroup {

    /**
     * The tiles are listed in left-to-right screen order, and the constructor adds them as
     * children in the same order.
     */
    private PeekabooView _farLeft;
    private PeekabooView _nearLeft;
    private PeekabooView _inView;
    private PeekabooView _nearRight;
    private PeekabooView _farRight;

    protected PeekabooController(Context context) {
        super(context);
        _farLeft = new PeekabooView(context, "Far Left");
        _nearLeft = new PeekabooView(context, "Near Left");
        _inView = new PeekabooView(context, "In View");
        _nearRight = new PeekabooView(context, "Near Right");
        _farRight = new PeekabooView(context, "Far Right");
        addView(_farLeft);
        addView(_nearLeft);
        addView(_inView);
        addView(_nearRight);
        addView(_farRight);
    }

    /**
     * The slot of a window location, by its distance from the in-view window.
     */
    private PeekabooView getSlot(WindowLocation location) {
        // Distances -2, -1, 1 and 2 pick the side tiles; 0 and any distance farther than two fall
        // through to the in-view tile.
        switch (location.getDistanceFromInView()) {
            case -2: return _farLeft;
            case -1: return _nearLeft;
            case 1: return _nearRight;
            case 2: return _farRight;
            default: return _inView;
        }
    }

    /**
     * Shows the info in the location's slot, and takes it out of the slot it was in before.
     */
    void setInfo(WindowLocation location, PeekabooInfo info) {
        // Clearing first moves an info whose window changed, say from near right to in view,
        // instead of leaving it shown in both tiles.
        clear(info);
        getSlot(location).setInfo(info);
    }

    void clear(PeekabooInfo info) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast relies on every child being a PeekabooView, as the five the constructor
            // adds are.
            PeekabooView view = (PeekabooView) getChildAt(i);
            // This is a reference comparison, so only tiles holding this same info object are
            // emptied.
            if (view.getInfo() == info) {
                view.setInfo(null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = width;
        // The strip takes the full width and one fifth of the offered height; for example, 1000 by
        // 500 gives 1000 by 100.
        int measuredHeight = height / 5;
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Each tile gets a fifth of the width less 2 px, matching the 1 px inset on both sides in
        // onLayout; a width of 1000 gives 198.
        int viewWidth = measuredWidth / 5 - 2;
        int viewHeight = measuredHeight;
        int widthMeasure = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        int heightMeasure = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);

        if(_inView != null)
            _inView.measure(widthMeasure, heightMeasure);

        if(_nearLeft != null)
            _nearLeft.measure(widthMeasure, heightMeasure);

        if(_nearRight != null)
            _nearRight.measure(widthMeasure, heightMeasure);

        if(_farLeft != null)
            _farLeft.measure(widthMeasure, heightMeasure);

        if(_farRight != null)
            _farRight.measure(widthMeasure, heightMeasure);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if(_inView != null) {
            // The middle fifth: with a measured width of 1000 this spans 401 to 599, which is 198
            // px and matches the measured tile width, leaving 2 px gaps between neighbours.
            int left = (getMeasuredWidth() * 2) / 5 + 1;
            int right = (getMeasuredWidth() * 3) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _inView.layout(left, top, right, bottom);
        }

        if(_nearRight != null) {
            int left = (getMeasuredWidth() * 3) / 5 + 1;
            int right = (getMeasuredWidth() * 4) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _nearRight.layout(left, top, right, bottom);
        }

        if(_nearLeft != null) {
            int left = (getMeasuredWidth() * 1) / 5 + 1;
            int right = (getMeasuredWidth() * 2) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _nearLeft.layout(left, top, right, bottom);
        }

        if(_farLeft != null) {
            // The far-left tile starts at 1 rather than 0, keeping the same 1 px inset as the
            // others.
            int left = 1;
            int right = (getMeasuredWidth() * 1) / 5 - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _farLeft.layout(left, top, right, bottom);
        }

        if(_farRight != null) {
            int left = (getMeasuredWidth() * 4) / 5 + 1;
            int right = getMeasuredWidth() - 1;
            int top = 0;
            int bottom = getMeasuredHeight();
            _farRight.layout(left, top, right, bottom);
        }
    }

    /**
     * Every tile gets the same size, which PeekabooView uses for the bitmap of its content
     * snapshot.
     */
    public void setMaxSize(Dimension maxDimension) {
        _inView.setMaxSize(maxDimension);
        _nearRight.setMaxSize(maxDimension);
        _nearLeft.setMaxSize(maxDimension);
        _farRight.setMaxSize(maxDimension);
        _farLeft.setMaxSize(maxDimension);
    }
}
