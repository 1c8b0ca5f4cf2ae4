/*
 * Holds what a DpsWebView needs from the layers around it. The activity and settings are fixed at
 * construction. Five optional collaborators are supplied later through config and may be replaced
 * by calling it again. Setting getters read straight from IDpsWebViewSetting on every call.
 * Getters and callbacks that use the collaborators fall back to false, null or doing nothing when
 * config has not run or was given null.
 */
package com.adobe.symposium2017.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnDoubleTapListener;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.VisibilityOverrider;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.overlays.IOverlayView;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.utils.DpsActivity;

/**
 * Context for a DpsWebView to track any variable that is needed downstream.
 */
public class DpsWebViewContext {

    private final DpsActivity _dpsActivity;
    private final IDpsWebViewSetting _dpsWebViewSetting;

    /**
     * This and the four fields below stay null until config runs.
     */
    private VisibilityOverrider _visibilityOverrider = null;
    private HasOnGestureListener _hasOnGestureListener = null;
    private HasOnDoubleTapListener _hasOnDoubleTapListener = null;
    private IContent _content = null;
    private IDpsWebViewCallback _dpsWebViewCallback = null;

    public DpsWebViewContext(DpsActivity dpsActivity, IDpsWebViewSetting dpsWebViewSetting) {
        _dpsActivity = dpsActivity;
        _dpsWebViewSetting = dpsWebViewSetting;
    }

    /**
     * Replaces all five collaborators at once. Passing null for one clears it, and its getter then
     * returns the default.
     */
    public void config(VisibilityOverrider visibilityOverrider, HasOnGestureListener hasOnGestureListener, HasOnDoubleTapListener hasOnDoubleTapListener, IContent content, IDpsWebViewCallback dpsWebViewCallback) {
        _visibilityOverrider = visibilityOverrider;
        _hasOnGestureListener = hasOnGestureListener;
        _hasOnDoubleTapListener = hasOnDoubleTapListener;
        _content = content;
        _dpsWebViewCallback = dpsWebViewCallback;
    }

    //---------------------------------------------
    // DpsWebViewSettings

    public DpsActivity getDpsActivity() {
        return _dpsActivity;
    }

    /**
     * Nothing is cached. Each settings getter asks _dpsWebViewSetting again.
     */
    public CollectionContext getCollectionContext() {
        return _dpsWebViewSetting.getCollectionContext();
    }

    public ContentElement getContentElement() {
        return _dpsWebViewSetting.getContentElement();
    }

    public String getWebViewId() {
        return _dpsWebViewSetting.getWebViewId();
    }

    public IDpsWebViewSetting.WebViewType getWebViewType() {
        return _dpsWebViewSetting.getWebViewType();
    }

    public boolean isMigrated() {
        return _dpsWebViewSetting.isMigrated();
    }

    public boolean scaleContentToFit() {
        return _dpsWebViewSetting.scaleContentToFit();
    }

    public boolean useTransparentBackground() {
        return _dpsWebViewSetting.useTransparentBackground();
    }

    public boolean userInteractionEnabled() { return _dpsWebViewSetting.userInteractionEnabled(); }


    //---------------------------------------------
    // Visibility Override

    public boolean actingVisible() {
        // Without an overrider the view is treated as not acting visible.
        return _visibilityOverrider != null ? _visibilityOverrider.actingVisible() : false;
    }


    //---------------------------------------------
    // Override GestureListener

    public OnGestureListener getOnGestureListener() {
        // Null when no gesture source is configured, so callers must handle a missing listener.
        return _hasOnGestureListener != null ? _hasOnGestureListener.getOnGestureListener() : null;
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _hasOnDoubleTapListener != null ? _hasOnDoubleTapListener.getOnDoubleTapListener() : null;
    }


    //---------------------------------------------
    // IWebContent

    public IContentLifecycle getLifecycleDelegate() {
        // Null when no content is configured.
        return _content != null ? _content.getLifecycleDelegate() : null;
    }

    public Overlay getData() {
        // Only overlay views carry overlay data. instanceof is also false for null, so missing
        // content returns null safely.
        return _content instanceof IOverlayView ? ((IOverlayView) _content).getData() : null;
    }

    /**
     * This comes from the settings object, not from the configured content.
     */
    public DynamicContentContext getContentContext() {
        return _dpsWebViewSetting.getContentContext();
    }


    //---------------------------------------------------------------
    // IDpsWebViewCallback For DpsWebView to callback the content layer

    public boolean rejectOnTouchEvent(MotionEvent event) {
        // By default a touch is not rejected, so it is handled normally.
        return _dpsWebViewCallback != null ? _dpsWebViewCallback.rejectOnTouchEvent(event) : false;
    }

    /**
     * Without a callback the page-finished notification is dropped.
     */
    public void onPageFinished() {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onPageFinished();
        }
    }

    /**
     * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
     * previous ones. They are forwarded unchanged.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
