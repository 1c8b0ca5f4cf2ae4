/*
 * Builds the child overlay views of one multi-state state at construction and lays them out by
 * their bounds. Its lifecycle delegate takes those views as its own children. The delegate marks
 * the view fully ready once its lifecycle reaches NEAR or a later state, and not ready below that.
 * The multi-state overlay drives this delegate.
 */
package com.adobe.symposium2017.content.overlays;


import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.ContentGroupView;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegate;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;


/**
 * One state of a multi-state overlay: its child overlays at their bounds (relative to the
 * multi-state overlay, scaled by dpiScale), following this view's lifecycle.
 */
public class StateView extends ContentGroupView {
    private final MultiStateOverlay.State _state;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    public StateView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay.State state,
                     float dpiScale, IOverlayDataStore dataStore, OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils,
                     ThreadUtils threadUtils, SignalFactory signalFactory) {
        super(collectionContext.getActivity());
        _state = state;
        // The delegate is created before the children so that each child can be registered with it
        // as it is built.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory) {
            @Override
            public void setLifecycleState(LifecycleState lifecycleState, int subPriority, WindowLocation windowLocation) {
                super.setLifecycleState(lifecycleState, subPriority, windowLocation);
                // Relies on the declaration order of LifecycleState: every state declared at or
                // after NEAR counts as ready.
                setReadyState(lifecycleState.ordinal() >= LifecycleState.NEAR.ordinal() ? ReadyState.FULL : ReadyState.NONE);
            }
        };
        for (Overlay child : state.children) {
            IOverlayView view = overlayFactory.contentForOverlay(collectionContext, contentContext, child, dpiScale, dataStore);
            // Children the factory returns null for are skipped.
            if (view != null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                if (child.bounds != null) {
                    // Bounds are in article units: left 10, top 20, width 100 and height 50 at
                    // dpiScale 2 give a 200×100 view at margins 20 and 40. Children without bounds
                    // fill the state.
                    params = new LayoutParams(Math.round(child.bounds.width() * dpiScale), Math.round(child.bounds.height() * dpiScale));
                    params.leftMargin = Math.round(child.bounds.left * dpiScale);
                    params.topMargin = Math.round(child.bounds.top * dpiScale);
                }
                addView(view.getView(), params);
                // Registering the child with the delegate makes it follow this state's lifecycle.
                _lifecycleDelegate.getChildren().add(view);
            }
        }
    }

    public MultiStateOverlay.State getState() {
        return _state;
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }
}
