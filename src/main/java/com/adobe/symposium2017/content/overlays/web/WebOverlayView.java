/*
 * Web view that shows an article's web overlay and lets the article zoom it. The constructor
 * passes the overlay id and the article's migration flag to DpsAbstractWebView and copies the
 * overlay's display options into inherited fields. It then builds an OverlayTracker for the
 * overlay, article and collection element, creates the lifecycle delegate from the injected
 * factory, and only after that calls postConstructInitialize. setScalingFactor later rescales the
 * inner web view relative to the anchor scale while keeping its on-screen box at the original
 * size.
 */
package com.adobe.symposium2017.content.overlays.web;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import com.adobe.symposium2017.analytics.OverlayTracker;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.WebviewOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.content.IScalableContent;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.symposium2017.content.overlays.IOverlayView;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.webview.DpsAbstractWebView;
import com.adobe.symposium2017.webview.IDpsWebViewSetting;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements IScalableContent, IOverlayView {

	/*==========================================================
	 * Members
	 *==========================================================*/

	@Inject @SuppressWarnings("unused") ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

	/**
	 * Ratio of the new scaling factor to the anchor scaling factor, as last applied. It starts at
	 * 0, so the first call with a nonzero ratio always rescales.
	 */
	private float _localScalingFactor;

	/**
	 * Layout size of the inner web view before any rescaling. While the stored value is below 1,
	 * it is read again from the layout params on the next rescale.
	 */
	private int _origHeight;
	private int _origWidth;

	private final WebviewOverlay _overlay;
	private final OverlayTracker _tracker;

	/*==========================================================
	 * Public Methods
	 *==========================================================*/

	public WebOverlayView(
			final CollectionContext collectionContext,
			final DynamicContentContext contentContext,
			final WebviewOverlay overlay,
			final SignalFactory signalFactory,
			final ThreadUtils threadUtils) {

		// The dynamic content is cast to Article here and again for the tracker, so a content
		// context whose content is not an Article throws ClassCastException.
		super(IDpsWebViewSetting.WebViewType.OVERLAY,
				collectionContext,
				contentContext,
				overlay.id,
				((Article) contentContext.getDynamicContent()).isMigrated());

		_overlay = overlay;

		_tracker = new OverlayTracker(
				_overlay,
				(Article) contentContext.getDynamicContent(),
				collectionContext.getCollectionElement());

		_uri = _overlay.uri;
		_scaleContentToFit = _overlay.scaleContentToFit;
		_useTransparentBackground = _overlay.useTransparentBackground;
		_userInteractionEnabled = _overlay.userInteractionEnabled;

		// Reads the injected factory, so the field must already be set when the constructor
		// reaches this line; otherwise this throws NullPointerException.
		_lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(
				this,
				_overlay.autoStart,
				_overlay.autoStartDelay,
				_collectionContext,
				_backgroundExecutor,
				signalFactory,
				threadUtils);

		postConstructInitialize();

		if (_overlay.contentDescriptionForAutomation != null) {
			_dpsCordovaWebView.getView().setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		// A pivot at the top-left corner keeps the content anchored there when setScalingFactor
		// scales it, instead of growing around the center.
		_dpsCordovaWebView.getView().setPivotX(0);
		_dpsCordovaWebView.getView().setPivotY(0);
	}

	/*==========================================================
	 * Overriden Methods
	 *==========================================================*/

	public WebviewOverlay getArticleOverlay(){
		return _overlay;
	}

	@Override
	public void unloadContent(){
		super.unloadContent();
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}

	@Override
	public void setViewportWhenScaled(final Rect currentViewport, final boolean atPreviewScale) {
		// No-op
	}

	@Override
	public void setScalingFactor(
			final float anchorScalingFactor,
			final float newScalingFactor,
			final Rect currentViewport,
			final boolean isContentScaled) {
		// Example: an anchor of 2 and a new factor of 3 give 1.5. An original 300x200 layout
		// becomes 200x133, and scaled by 1.5 it still covers about 300x200 on screen, so the
		// content renders larger inside an unchanged box.
		final float newLocalFactor = newScalingFactor / anchorScalingFactor;
		final float oldLocalFactor = _localScalingFactor;

		_localScalingFactor = newLocalFactor;

		if (Float.compare(newLocalFactor, oldLocalFactor) != 0) {
			// set the web content scaling factor
			final View view = _dpsCordovaWebView.getView();
			view.setScaleX(newLocalFactor);
			view.setScaleY(newLocalFactor);

			if (view.getLayoutParams() != null) {

				if (_origHeight < 1) {
					_origHeight = view.getLayoutParams().height;
				}
				if (_origWidth < 1) {
					_origWidth = view.getLayoutParams().width;
				}

				view.getLayoutParams().height = Math.round(_origHeight / newLocalFactor);
				view.getLayoutParams().width = Math.round(_origWidth / newLocalFactor);

			}
		}
	}


	public OverlayTracker getTracker() {
		return _tracker;
	}
}
