package com.adobe.symposium2017.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The collection activity's root: the content and toolbar with the navigation drawer. While the
 * drawer is closed, touches that do not start at the left edge are left unconsumed so they reach
 * the activity's central gesture detector.
 */
public class CollectionDrawerLayout extends DrawerLayout {
    /** Touches starting left of this raw x (px) may open the drawer. */
    public static final int SWIPE_OPEN_THRESHOLD = (int) (20 * Resources.getSystem().getDisplayMetrics().density);

    private Activity _activity;

    public CollectionDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    public Activity getActivity() {
        return _activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean handled = super.onTouchEvent(ev);
        if (isDrawerVisible(GravityCompat.START)) {
            return handled;
        }
        return handled && ev.getRawX() < SWIPE_OPEN_THRESHOLD;
    }
}
