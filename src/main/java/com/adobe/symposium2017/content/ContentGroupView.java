package com.adobe.symposium2017.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegate;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;

/**
 * A FrameLayout content made of child contents (layers, states, nested overlays) that follow its
 * lifecycle delegate; its memory estimate is theirs.
 */
public abstract class ContentGroupView extends FrameLayout implements IContent {
    public ContentGroupView(Context context) {
        super(context);
    }

    @Override
    public abstract ContentLifecycleDelegate getLifecycleDelegate();

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        return getLifecycleDelegate().getChildrenMemoryEstimate(lifecycleState);
    }
}
