package com.adobe.symposium2017.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to create OverScrollers.
 */
@Singleton
public class ScrollerFactory {

    @Inject
    public ScrollerFactory() {}

    /**
     * Factory method instantiate a scroller.
     *
     * @param context the context to use
     * @return the created OverScroller object
     */
    public OverScroller createOverScroller(Context context) {
        // Each call returns a new scroller, so callers never share scroll state through this
        // singleton factory.
        return new OverScroller(context);
    }
}
