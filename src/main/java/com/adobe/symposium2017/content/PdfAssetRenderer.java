/*
 * Renders a PDF page, or a region of it, into a bitmap on the renderer's scheduler and hands back
 * a reference-counted copy. AssetView supplies the anchor and current pixel factors and the
 * viewport; the synchronized setters and the block in render keep those values consistent between
 * threads. render opens the document, chooses the patch and factor for the scalable or full-region
 * case, and shrinks both to the bitmap size limit. It then asks the PDF library to draw that patch
 * of the page scaled to the factor. The declared size comes from the asset, a later override, or
 * the page itself.
 */
package com.adobe.symposium2017.content;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.adobe.mupdf.MuPdfDocument;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.image.RefCountedBitmap;
import com.adobe.symposium2017.pdf.PdfManager;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.concurrent.PrioritizedTaskScheduler;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Renders one page of a PDF file, or its sub-page region, into a RefCountedPdfBitmap. Sizes are in
 * the asset's declared units (its size), scaled by a factor of pixels per unit. A non-scalable
 * renderer draws the whole region at the anchor factor; a scalable (viewport) renderer draws only
 * the viewport at the current factor, and nothing while the content is not zoomed in. The first
 * render also reads the page's links into the asset.
 */
public class PdfAssetRenderer extends AbstractRenderer {
    private final PdfAsset _asset;
    private final PdfManager _pdfManager;
    private final boolean _scalable;
    /**
     * In declared units; null means the whole page.
     */
    private final Rect _subPageRegion;
    private final BitmapFactory _bitmapFactory;
    private final FileUtils _fileUtils;
    /**
     * Starts as the asset's size, may be replaced by setContentDeclaredSize, and is read from the
     * page when still null.
     */
    private Dimension _declaredSize;
    private float _anchorScalingFactor = 1.f;
    private float _scalingFactor = 1.f;
    /**
     * In view pixels at the anchor factor, relative to the sub-page region.
     */
    private Rect _viewport;

    public PdfAssetRenderer(PdfAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler,
                            PdfManager pdfManager, boolean scalable, Rect subPageRegion, ThreadUtils threadUtils,
                            BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(scheduler);
        _asset = asset;
        _pdfManager = pdfManager;
        _scalable = scalable;
        _subPageRegion = subPageRegion;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        _declaredSize = asset.size;
    }

    /**
     * The rendered region in declared units: the sub-page region, or the whole page.
     */
    public Rect getSubPageRegion() {
        if (_subPageRegion != null) {
            // A copy, so callers can't change the stored region.
            return new Rect(_subPageRegion);
        }
        Dimension size = getDeclaredSize();
        // Whole page in declared units; if the page size could not be read this is 1x1.
        return new Rect(0, 0, size.width, size.height);
    }

    @Override
    public boolean isViewportScalable() {
        return _scalable;
    }

    @Override
    public synchronized void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactor = scalingFactor;
    }

    @Override
    public synchronized void setViewport(Rect rect) {
        _viewport = rect == null ? null : new Rect(rect);
    }

    @Override
    public synchronized Rect getViewport() {
        return _viewport == null ? null : new Rect(_viewport);
    }

    @Override
    public void setContentDeclaredSize(Dimension contentDeclaredSize) {
        // A null size keeps the current one.
        if (contentDeclaredSize != null) {
            _declaredSize = contentDeclaredSize;
        }
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError {
        // The document is opened on every render; the first open also fills in the links.
        MuPdfDocument document = openDocument();
        Dimension size = getDeclaredSize();
        Rect region = getSubPageRegion();
        float factor;
        Rect patch;
        synchronized (this) {
            if (_scalable) {
                // Nothing to draw at or below the anchor factor; AssetView ignores a null result.
                if (_viewport == null || _scalingFactor <= _anchorScalingFactor) {
                    return null;
                }
                factor = _scalingFactor;
                // The viewport is held at the anchor factor, so it is scaled by the zoom: (0, 0,
                // 400, 300) at zoom 2 becomes (0, 0, 800, 600).
                float zoom = _scalingFactor / _anchorScalingFactor;
                patch = new Rect(Math.round(_viewport.left * zoom), Math.round(_viewport.top * zoom),
                        Math.round(_viewport.right * zoom), Math.round(_viewport.bottom * zoom));
            } else {
                factor = _anchorScalingFactor;
                // A region 600x800 units at factor 1.5 gives a 900x1200 patch.
                patch = new Rect(0, 0, Math.round(region.width() * factor), Math.round(region.height() * factor));
            }
        }
        // Never larger than the biggest bitmap the device is given.
        float shrink = Math.min(1.f, (float) BitmapFactory.MAX_BITMAP_SIZE / Math.max(patch.width(), patch.height()));
        // If the longer side is twice the limit, shrink is 0.5; both the factor and the patch
        // halve, so the patch still covers the same part of the page.
        if (shrink < 1.f) {
            factor *= shrink;
            patch = new Rect((int) (patch.left * shrink), (int) (patch.top * shrink), (int) (patch.right * shrink), (int) (patch.bottom * shrink));
        }
        // Empty regions or viewports render nothing instead of creating a zero-size bitmap.
        if (patch.width() <= 0 || patch.height() <= 0) {
            return null;
        }
        // Checked, and the interrupt flag cleared, just before the large allocation, so an
        // interrupted render stops without allocating or drawing.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        Bitmap bitmap = Bitmap.createBitmap(patch.width(), patch.height(), Bitmap.Config.ARGB_8888);
        // The page is laid out at full size times the factor, and the patch is cut from it at the
        // region's scaled origin plus the patch offset. With region left 100 units, factor 2 and
        // patch.left 50, drawing starts at x 250.
        document.drawPage(bitmap, _asset.pageIndex, Math.round(size.width * factor), Math.round(size.height * factor),
                Math.round(region.left * factor) + patch.left, Math.round(region.top * factor) + patch.top, patch.width(), patch.height());
        // The working bitmap is copied into a reference-counted one and recycled right away, so
        // only the copy stays in memory.
        RefCountedBitmap result = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(bitmap);
        bitmap.recycle();
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri + ", page:" + _asset.pageIndex + ", scalable:" + _scalable;
    }

    /**
     * Opens the file and fills the asset's links (in declared units) the first time.
     */
    private MuPdfDocument openDocument() throws ExecutionException {
        try {
            MuPdfDocument document = _pdfManager.getPdfLibrary().openDocument(_fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath()));
            // A page index outside the document fails the render with an IOException wrapped in an
            // ExecutionException.
            if (_asset.pageIndex < 0 || _asset.pageIndex >= document.countPages()) {
                throw new ExecutionException(new IOException("No page " + _asset.pageIndex + " in " + _asset.uri));
            }
            // Links are only read while the asset has none, so later renders reuse them.
            if (_asset.hyperLinks == null) {
                PointF pageSize = document.getPageSize(_asset.pageIndex);
                // PDF points are converted to declared units from the widths: declared 768 over a
                // 612 pt page gives about 1.255. Without a declared size the links stay in points.
                float unitsPerPoint = _declaredSize == null ? 1.f : _declaredSize.width / pageSize.x;
                LinkInfo[] links = document.getPageLinks(_asset.pageIndex);
                // The array is filled again with scaled copies, so the LinkInfo objects returned
                // by the document are replaced, not changed.
                for (int i = 0; i < links.length; i++) {
                    links[i] = scaled(links[i], unitsPerPoint);
                }
                _asset.hyperLinks = links;
                DpsLog.d(DpsLogCategory.PDF, "%d links on page %d of %s", links.length, _asset.pageIndex, _asset.uri);
            }
            return document;
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }

    private Dimension getDeclaredSize() {
        if (_declaredSize == null) {
            try {
                // Also runs openDocument, which may fill the links; at that moment the declared
                // size is still null, so their scale is 1.
                PointF pageSize = openDocument().getPageSize(_asset.pageIndex);
                _declaredSize = new Dimension(Math.round(pageSize.x), Math.round(pageSize.y));
            } catch (ExecutionException e) {
                DpsLog.e(DpsLogCategory.PDF, e, "Cannot read the page size of %s", _asset.uri);
                // After a failure the size is 1x1, so later sizes and region math work on a
                // non-empty page instead of failing again.
                _declaredSize = new Dimension(1, 1);
            }
        }
        return _declaredSize;
    }

    private static LinkInfo scaled(LinkInfo link, float s) {
        // Only the rectangle is scaled; each link's target is copied unchanged.
        float l = link.rect.left * s, t = link.rect.top * s, r = link.rect.right * s, b = link.rect.bottom * s;
        if (link instanceof LinkInfoExternal) {
            return new LinkInfoExternal(l, t, r, b, ((LinkInfoExternal) link).url);
        } else if (link instanceof LinkInfoInternal) {
            return new LinkInfoInternal(l, t, r, b, ((LinkInfoInternal) link).pageNumber);
        }
        // Any link that is neither external nor internal is cast as a remote link.
        LinkInfoRemote remote = (LinkInfoRemote) link;
        return new LinkInfoRemote(l, t, r, b, remote.fileSpec, remote.pageNumber, remote.newWindow);
    }
}
