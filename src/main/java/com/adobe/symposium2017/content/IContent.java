/*
 * Content that supplies its view, a layer type, a lifecycle delegate and a memory estimate per
 * lifecycle state.
 */
package com.adobe.symposium2017.content;

import android.view.View;

import com.adobe.symposium2017.content.delegates.IContentLifecycle;

public interface IContent {
    View getView();
    boolean setLayerType(int layerType);
    IContentLifecycle getLifecycleDelegate();
    int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
