/*
 * Web view card that shows one HTML asset from a Uri and fades it in once the page has loaded. The
 * constructor sets display flags, creates a tile-foreground lifecycle delegate and adds a private
 * visibility blocker to it. onPageFinished starts a 300 ms alpha animation whose start removes
 * that same blocker, so the card stays blocked from becoming visible until the page finishes and
 * the fade begins.
 */
package com.adobe.symposium2017.browseview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.symposium2017.webview.DpsAbstractWebView;
import com.adobe.symposium2017.webview.IDpsWebViewSetting;

import javax.inject.Inject;

public class HtmlCardWebView extends DpsAbstractWebView
{
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    //holds back visibility until the fade-in animation starts
    private final Object HTMLCARD_VISIBILITY_BLOCKER = new Object ();

     public HtmlCardWebView(CollectionContext collectionContext,
                           DynamicContentContext entry,
                           Uri url)
    {
        super (IDpsWebViewSetting.WebViewType.CARD, collectionContext, entry, "HTMLCard", false);

        // A null Uri is rejected before any state is set.
        if (url == null)
            throw  new IllegalArgumentException("Uri is null");

        _uri = url;
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // Reads the injected factory, so the field must already be filled when this line runs, or
        // the constructor throws NullPointerException.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(
            this, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory, _threadUtils);

        postConstructInitialize ();

        // Added after postConstructInitialize and removed only by the fade-in listener in
        // onPageFinished, so a page that never finishes keeps this blocker in place.
        _lifecycleDelegate.addVisibilityBlocker (HTMLCARD_VISIBILITY_BLOCKER);

        View webView = _dpsCordovaWebView.getView();
        {
            // The dynamic content's title becomes the view's content description, the text that
            // accessibility services read.
            String title = entry.getDynamicContent ().getTitle ();
            webView.setContentDescription(title);
        }
        //pivot at the top-left corner so that scaling keeps that corner in place
        webView.setPivotX(0);
        webView.setPivotY(0);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    public void onPageFinished()
    {
        super.onPageFinished();

        //post-load HTML Card, trigger a simple fade-in animation
        View webView = _dpsCordovaWebView.getView();
        // Alpha runs from 0 (fully transparent) to 1 (opaque).
        ObjectAnimator animator = ObjectAnimator.ofFloat (webView, View.ALPHA, 0, 1);
        animator.setDuration (300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Removing the blocker at animation start, while alpha is still 0, lets the card
                // become visible without a jump to full opacity.
                getLifecycleDelegate().removeVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);
            }
        });

        animator.start();
    }
}
