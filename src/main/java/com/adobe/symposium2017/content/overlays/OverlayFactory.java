/*
 * Turns article-model overlay objects into overlay views, choosing the view class from the
 * overlay's runtime type and handing each view the injected collaborators it needs. Image overlays
 * may be wrapped in a crossfade of thumbnail, high-resolution and PDF viewport layers. Hyperlink
 * overlays are rewritten into a ButtonOverlay and built on the button path. The factory passes
 * itself to MultiStateOverlayView and StateView, and it also builds the layout and notification
 * builder for audio notifications. Its collaborator fields are filled by injection after
 * construction, so none of its methods can work before that step.
 */
package com.adobe.symposium2017.content.overlays;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.articlemodel.ButtonOverlay;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.HyperlinkOverlay;
import com.adobe.symposium2017.articlemodel.ImageOverlay;
import com.adobe.symposium2017.articlemodel.ImagePanOverlay;
import com.adobe.symposium2017.articlemodel.ImageSequenceOverlay;
import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OpenLinkAction;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.articlemodel.ScrollableFrameOverlay;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.articlemodel.WebviewOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.collectionview.model.VideoOverlayViewModel;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.RendererFactory;
import com.adobe.symposium2017.content.overlays.web.WebOverlayView;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.MediaUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance serves every overlay, since the object holds only the injected collaborators
 * and no per-overlay state.
 */
@Singleton
public class OverlayFactory {
    
    /**
     * These fields are package-private rather than private so that the injection adapter in this
     * package can assign them.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;

    /**
     * The instanceof chain is tested from top to bottom, so if one overlay model class extends
     * another in the list, the earlier branch takes it. Every branch passes the same
     * articleContext and contentContext through unchanged.
     */
    public IOverlayView contentForOverlay(CollectionContext articleContext, DynamicContentContext contentContext, Overlay overlay, float dpiScale, IOverlayDataStore dataStore) {
        IOverlayView overlayView = null;

        if (overlay instanceof ImageOverlay) {
            overlayView = contentForImageOverlay(articleContext, contentContext, (ImageOverlay) overlay, dpiScale);
        } else if (overlay instanceof HyperlinkOverlay) {
            overlayView = contentForHyperlinkOverlay(articleContext, contentContext, (HyperlinkOverlay) overlay, dataStore);
        } else if (overlay instanceof MultiStateOverlay) {
            // The factory passes itself here so that the multi-state view can later obtain state
            // views through createStateView.
            overlayView = new MultiStateOverlayView(articleContext, contentContext, (MultiStateOverlay) overlay, dataStore, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils);
        } else if (overlay instanceof ButtonOverlay) {
            overlayView = contentForButtonOverlay(articleContext, contentContext, (ButtonOverlay) overlay, dataStore);
        } else if (overlay instanceof WebviewOverlay) {
            overlayView = new WebOverlayView(articleContext, contentContext, (WebviewOverlay) overlay, _signalFactory, _threadUtils);
        } else if (overlay instanceof VideoOverlay) {
            // The VideoOverlay is not passed directly. Its view model comes from
            // articleContext.getOverlay and is cast, so a model of another type would fail with a
            // ClassCastException.
            overlayView = new VideoOverlayView(articleContext, contentContext, (VideoOverlayViewModel) articleContext.getOverlay(articleContext, contentContext, overlay), _signalFactory);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            overlayView = new ScrollableFrameOverlayView(articleContext, contentContext, (ScrollableFrameOverlay) overlay, dpiScale, _signalFactory);
        } else if (overlay instanceof ImageSequenceOverlay) {
            overlayView = new ImageSequenceOverlayView(articleContext, contentContext, (ImageSequenceOverlay) overlay, _bitmapUtils);
        } else if (overlay instanceof ImagePanOverlay) {
            overlayView = new ImagePanOverlayView(articleContext, contentContext, (ImagePanOverlay) overlay, dpiScale, _signalFactory);
        } else if (overlay instanceof AudioOverlay) {
            overlayView = new AudioOverlayView(articleContext, contentContext, (AudioOverlay) overlay, _executor, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }

        // Null comes back for any overlay type not matched above, and also from the image and
        // hyperlink helpers when their inputs are incomplete, so callers must handle a null view.
        return overlayView;
    }

    /**
     * Builds up to three layered ImageOverlayViews and returns either the single high-resolution
     * view or a CrossfadeOverlayView around all of them.
     */
    private IOverlayView contentForImageOverlay(CollectionContext articleContext, DynamicContentContext contentContext, ImageOverlay overlay, float dpiScale) {
        IOverlayView overlayView = null;
        ImageOverlayView thumbnailView = null;
        ImageOverlayView hiresView = null;
        ImageOverlayView viewportView = null;

        // A missing main asset logs a warning and yields null, even if a thumbnail exists.
        if (overlay.asset == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", overlay.id);
        } else {
            // Caching is decided only by the main asset: a PDF asset turns caching off for every
            // layer, including a raster thumbnail.
            final boolean shouldCache = !(overlay.asset instanceof PdfAsset);

            if (overlay.thumbnail != null) {
                thumbnailView = new ImageOverlayView(articleContext, contentContext, overlay, overlay.thumbnail, _rendererFactory.rendererForAsset(overlay.thumbnail), LoadPriority.ContentType.OVERLAY_BACKGROUND, dpiScale, _signalFactory, shouldCache);
            }

            // A PDF main asset gets a PDF renderer with the flag false, while the viewport layer
            // below uses true on the same asset; any other asset type gets the generic renderer.
            hiresView = new ImageOverlayView(articleContext, contentContext, overlay, overlay.asset, overlay.asset instanceof PdfAsset ? _rendererFactory.rendererForPdfAsset((PdfAsset) overlay.asset, false, null) : _rendererFactory.rendererForAsset(overlay.asset), LoadPriority.ContentType.OVERLAY, dpiScale, _signalFactory, shouldCache);

            if (overlay.asset instanceof PdfAsset) {
                // Only PDF assets get this extra viewport layer, which loads at OVERLAY_VIEWPORT
                // priority.
                viewportView = new ImageOverlayView(articleContext, contentContext, overlay, overlay.asset, _rendererFactory.rendererForPdfAsset((PdfAsset) overlay.asset, true, null), LoadPriority.ContentType.OVERLAY_VIEWPORT, dpiScale, _signalFactory, shouldCache);
            }

            // The crossfade is used whenever a second layer exists. For example, a raster asset
            // with a thumbnail gives (thumbnail, hires, null); a PDF without a thumbnail gives
            // (null, hires, viewport); a raster asset without a thumbnail returns hiresView alone.
            if (viewportView != null || thumbnailView != null) {
                overlayView = new CrossfadeOverlayView(articleContext.getActivity(), LoadPriority.ContentType.OVERLAY, thumbnailView, hiresView, viewportView, _signalFactory, contentContext, overlay, -1);
            } else {
                overlayView = hiresView;
            }

            // The description goes on the outermost returned view, which is the crossfade when
            // there is one, not on the inner layers.
            if (overlay.contentDescriptionForAutomation != null) {
                overlayView.getView().setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }

        return overlayView;
    }

    /**
     * Builds a ButtonOverlay with the hyperlink's id and bounds, a click binding that opens its
     * URI, and optional up and down raster assets. The result is rendered exactly like an authored
     * button.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext articleContext, DynamicContentContext contentContext, HyperlinkOverlay overlay, IOverlayDataStore dataStore)
    {
        // Bounds are required because they become both the button's bounds and the size of the
        // state assets.
        if (overlay.bounds == null) {
            return null;
        }

        ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);

        buttonOverlay.bounds = overlay.bounds;

        // Without a content description, fall back to the link's URL.
        if (overlay.uri != null && overlay.contentDescriptionForAutomation == null) {
            // When the URI is null as well, the else branch runs and copies the hyperlink's
            // description, which may itself be null.
            buttonOverlay.contentDescriptionForAutomation = overlay.uri.toString();
        }
        else {
            buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;
        }

        OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        // The action is created even when uri is null, carrying the confirmation and open-in-app
        // flags unchanged.
        OpenLinkAction action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
        binding.action = action;
        buttonOverlay.bindings.add(binding);

        Asset upStateAsset = null;
        if (overlay.upStateAssetUri != null) {
            // The state asset takes its size from the bounds; for example, bounds 200 wide and 50
            // high give a Dimension of 200 by 50.
            upStateAsset = new RasterAsset(overlay.upStateAssetUri, overlay.upStateAssetSource, new Dimension(overlay.bounds.width(), overlay.bounds.height()));
            buttonOverlay.normalAsset = upStateAsset;
        }

        Asset downStateAsset = null;
        if (overlay.downStateAssetUri != null) {
            downStateAsset = new RasterAsset(overlay.downStateAssetUri, overlay.downStateAssetSource, new Dimension(overlay.bounds.width(), overlay.bounds.height()));
            buttonOverlay.downAsset = downStateAsset;
        }

        return contentForButtonOverlay(articleContext, contentContext, buttonOverlay, dataStore);
    }

    /**
     * Shared by authored buttons and converted hyperlinks, so changes here affect both.
     */
    private ButtonOverlayView contentForButtonOverlay(CollectionContext articleContext, DynamicContentContext contentContext, ButtonOverlay overlay, IOverlayDataStore dataStore)
    {
        return new ButtonOverlayView(articleContext, contentContext, overlay, dataStore, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }


    /**
     * StateView receives this factory in the same way MultiStateOverlayView does, along with the
     * state's own data and the dpi scale.
     */
    StateView createStateView(CollectionContext articleContext, DynamicContentContext contentContext, MultiStateOverlay.State data, float dpiScale, IOverlayDataStore dataStore) {
        return new StateView(articleContext, contentContext, data, dpiScale, dataStore, this, _articleViewUtils, _threadUtils, _signalFactory);
    }

    RemoteViews getViewForAudioNotification() {
        // A new RemoteViews is created on each call from the application package name and the
        // audio notification layout.
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.view_audio_notification);
    }

    NotificationCompat.Builder getBuilderForAudioNotification(Context context) {
        // Returns a new, unconfigured builder on each call.
        return new NotificationCompat.Builder(context);
    }

}
