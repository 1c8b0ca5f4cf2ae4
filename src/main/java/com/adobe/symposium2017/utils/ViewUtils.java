package com.adobe.symposium2017.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * View helpers behind an injectable object.
 */
@Singleton
public class ViewUtils {
    @Inject
    public ViewUtils() {}

    /**
     * Adds the child to the parent, first taking it out of any other parent.
     */
    public void addView(ViewGroup parent, View child) {
        if (child.getParent() instanceof ViewGroup && child.getParent() != parent) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        if (child.getParent() == null) {
            parent.addView(child);
        }
    }

    public boolean isAttachedToWindow(View view) {
        return ViewCompat.isAttachedToWindow(view);
    }
}
