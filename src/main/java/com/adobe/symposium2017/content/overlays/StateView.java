package com.adobe.symposium2017.content.overlays;

import android.view.View;
import android.widget.FrameLayout;

import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegate;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One state of a multi-state overlay: its child overlays at their bounds (relative to the
 * multi-state overlay, scaled by dpiScale), following this view's lifecycle.
 */
public class StateView extends FrameLayout implements IContent {
    private final MultiStateOverlay.State _state;
    private final List<IContent> _children = new ArrayList<>();
    private final ContentLifecycleDelegate _lifecycleDelegate;

    public StateView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay.State state,
                     float dpiScale, IOverlayDataStore dataStore, OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils,
                     ThreadUtils threadUtils, SignalFactory signalFactory) {
        super(collectionContext.getActivity());
        _state = state;
        for (Overlay child : state.children) {
            IOverlayView view = overlayFactory.contentForOverlay(collectionContext, contentContext, child, dpiScale, dataStore);
            if (view != null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                if (child.bounds != null) {
                    params = new LayoutParams(Math.round(child.bounds.width() * dpiScale), Math.round(child.bounds.height() * dpiScale));
                    params.leftMargin = Math.round(child.bounds.left * dpiScale);
                    params.topMargin = Math.round(child.bounds.top * dpiScale);
                }
                addView(view.getView(), params);
                _children.add(view);
            }
        }
        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory) {
            @Override
            public void setLifecycleState(LifecycleState lifecycleState, int subPriority, WindowLocation windowLocation) {
                super.setLifecycleState(lifecycleState, subPriority, windowLocation);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().setLifecycleState(lifecycleState, subPriority, windowLocation);
                }
                setReadyState(lifecycleState.ordinal() >= LifecycleState.NEAR.ordinal() ? ReadyState.FULL : ReadyState.NONE);
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }
        };
    }

    public MultiStateOverlay.State getState() {
        return _state;
    }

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
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        int estimate = 0;
        for (IContent child : _children) {
            estimate += child.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }
}
