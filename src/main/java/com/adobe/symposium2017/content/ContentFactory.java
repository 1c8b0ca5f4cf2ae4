/*
 * Builds the view used to show one tile of an article, chosen by the type of the tile's content.
 * Raster tiles get a crossfade of an optional thumbnail background and a foreground. PDF tiles add
 * a viewport layer, and every layer is scaled by a factor derived from the article's layout. HTML
 * URIs get an HtmlAssetView instead. Each view gets its renderer from the injected RendererFactory
 * and shares the injected SignalFactory, so both fields must be set by injection before any method
 * is called.
 */
package com.adobe.symposium2017.content;

import android.graphics.Rect;
import android.net.Uri;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Tile;
import com.adobe.symposium2017.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {
    @Inject
    RendererFactory _rendererFactory;

    @Inject
    SignalFactory _signalFactory;

    /**
     * ContentFactory for injection only.
     */
    @Inject
    public ContentFactory() {
    }

    /**
     * Whole-tile overload: it passes sub page index 0 and a null region, so PDF tiles take the
     * thumbnail-background path.
     */
    public CrossfadeView contentForTile(CollectionContext context, Article article, Tile tile, float retinaAnchorScale) {
        return contentForTile(context, article, tile, 0, null, retinaAnchorScale);
    }

    /**
     * Create a view to display the content for a given tile of an article.
     *
     * @param context           The activity context in which the content will be used
     * @param article           The article the tile belongs to
     * @param tile              The tile to build the content view for
     * @param subPageIndex      If this view is for a subpage, this is the sub page index
     * @param subPageRegion     If this view is for a subpage, the region of the page to render
     * @param retinaAnchorScale The anchor scale passed on to the asset views
     * @return CrossfadeView suitable for displaying the tile
     */
    public CrossfadeView contentForTile(CollectionContext context, Article article, Tile tile, final int subPageIndex,
                                        Rect subPageRegion, float retinaAnchorScale) {
        // Stays null when the tile is null or its content is neither a RasterAsset nor a PdfAsset,
        // so callers must handle a null view.
        CrossfadeView view = null;
        if (tile != null) {
            // A browse thumbnail of any type other than RasterAsset is dropped, which leaves the
            // view without a background.
            RasterAsset browseThumb = tile.browseThumbnail instanceof RasterAsset ? (RasterAsset) tile.browseThumbnail : null;
            if (tile.content instanceof RasterAsset) {
                view = contentForRasterAsset(context, (RasterAsset) tile.content, browseThumb, retinaAnchorScale);
            } else if (tile.content instanceof PdfAsset) {
                view = contentForPdfAsset(context, article, tile, browseThumb, subPageRegion, retinaAnchorScale);
            }
        }
        return view;
    }

    private CrossfadeView contentForRasterAsset(CollectionContext context, RasterAsset content, RasterAsset thumbnail,
                                                float retinaAnchorScale) {
        // Raster layers use a scale of 1, and with no thumbnail the crossfade gets only a
        // foreground.
        AssetView background = (thumbnail == null) ? null :
                new AssetView(context, thumbnail, _rendererFactory.rendererForAsset(thumbnail),
                        LoadPriority.ContentType.TILE_BACKGROUND, retinaAnchorScale, 1.f, _signalFactory);
        AssetView foreground = new AssetView(context, content, _rendererFactory.rendererForAsset(content),
                LoadPriority.ContentType.TILE_FOREGROUND, retinaAnchorScale, 1.f, _signalFactory);
        // The null argument leaves this crossfade without a viewport layer; only PDF tiles get
        // one.
        CrossfadeView crossfadeView = new CrossfadeView(context.getActivity(), LoadPriority.ContentType.TILE_BACKGROUND,
                background, foreground, null, _signalFactory, -1);
        return crossfadeView;
    }

    private CrossfadeView contentForPdfAsset(CollectionContext context, Article article, Tile tile, RasterAsset thumbnail,
                                             Rect subPageRegion, float retinaAnchorScale) {
        PdfAsset content = (PdfAsset) tile.content;

        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Generating pdf tile view: %s -- %s -- %s",
                content.uri, (thumbnail == null) ? null : thumbnail.uri, subPageRegion);
        Dimension articleDimensions = article.getDimensions();
        float scalingFactorAdjuster;
        if (article.isFitToScreen()) {
            // Ratio of the tile's on-screen width to its declared width, e.g. bounds width 1536
            // over dimensions width 768 gives 2.0. The float cast avoids integer division, which
            // would give 0 for any ratio below 1.
            scalingFactorAdjuster = (float) tile.bounds.width() / tile.dimensions.width;
        } else {
            // Scales against the article width instead, e.g. an article width of 1024 over a tile
            // width of 768 gives about 1.33.
            scalingFactorAdjuster = (float) articleDimensions.width / tile.dimensions.width;
        }
        // A zero width in the numerator gives 0 here, so the factor falls back to 1 and a warning
        // is logged rather than passing a zero scale to the views.
        if (scalingFactorAdjuster == 0) {
            scalingFactorAdjuster = 1;
            DpsLog.w(DpsLogCategory.ARTICLE_VIEW,"Scaling factor adjuster was calculated to be 0 for %s", content.uri);
        }

        AssetView background;
        // The subpage background renders at one eighth of the factor, e.g. 2.0 becomes 0.25.
        if (subPageRegion != null) {
            // For a subpage, the background is a low-resolution rendering of the subpage region itself.
            background = new AssetView(context, content, _rendererFactory.rendererForPdfAsset(content, false, subPageRegion),
                    LoadPriority.ContentType.TILE_BACKGROUND, retinaAnchorScale, scalingFactorAdjuster / 8.f, _signalFactory);
        } else {
            // Without a subpage region the raster thumbnail becomes the background at the full
            // factor, or there is no background if no thumbnail exists.
            background = (thumbnail == null) ? null :
                    new AssetView(context, thumbnail, _rendererFactory.rendererForAsset(thumbnail), LoadPriority.ContentType.TILE_BACKGROUND,
                            retinaAnchorScale, scalingFactorAdjuster, _signalFactory);
        }


        AssetView foreground;
        // Fit-to-screen articles use a plain AssetView; the others use PdfAssetView, and the cast
        // assumes rendererForPdfAsset returns a PdfAssetRenderer here.
        if (article.isFitToScreen()) {
            foreground = new AssetView(context, content, _rendererFactory.rendererForPdfAsset(content, false, subPageRegion),
                    LoadPriority.ContentType.TILE_FOREGROUND, retinaAnchorScale, scalingFactorAdjuster, _signalFactory);
        } else {
            foreground = new PdfAssetView(context, content,
                    (PdfAssetRenderer) _rendererFactory.rendererForPdfAsset(content, false, subPageRegion),
                    LoadPriority.ContentType.TILE_FOREGROUND, retinaAnchorScale, scalingFactorAdjuster, _signalFactory);
        }

        // The viewport layer is the only one built with true for the renderer's boolean argument,
        // and it loads under TILE_VIEWPORT priority.
        AssetView viewport = new AssetView(context, content, _rendererFactory.rendererForPdfAsset(content, true, subPageRegion),
                LoadPriority.ContentType.TILE_VIEWPORT, retinaAnchorScale, scalingFactorAdjuster, _signalFactory);
        // Stacks the background (possibly null), foreground and viewport layers into one
        // crossfade.
        CrossfadeView crossfadeView = new CrossfadeView(context.getActivity(), LoadPriority.ContentType.TILE_BACKGROUND,
                background, foreground, viewport, _signalFactory, -1);

        return crossfadeView;
    }

    public HtmlAssetView getContentForHtmlUri(CollectionContext context, DynamicContentContext dynamicContext, Uri contentUri,
                                              boolean isMigrated) {
        DpsLog.v(DpsLogCategory.HTML, "getContentForHtmlUri");
        // The named anchor is read and reset in one call, so only this view receives a pending
        // anchor. dynamicContext and its dynamic content must be non-null.
        return new HtmlAssetView(context, dynamicContext, contentUri, LoadPriority.ContentType.TILE_FOREGROUND,
                dynamicContext.getDynamicContent().getAndResetNamedAnchor(), _signalFactory, isMigrated);
    }
}
