/*
 * A support-library SearchView that refuses focus only when the request is FOCUS_DOWN with a null
 * previous rectangle, answering false without calling the base class; every other request is
 * handled by SearchView.
 */
package com.adobe.symposium2017.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.SearchView;

public class DpsSearchView extends SearchView
{
    public DpsSearchView(Context context)
    {
        super(context);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

        // Refuse downward focus requests that come without a previously focused rect
        return FOCUS_DOWN == direction && previouslyFocusedRect == null ? false
                : super.requestFocus(direction, previouslyFocusedRect);
    }
}
