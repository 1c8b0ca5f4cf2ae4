/*
 * Chooses and builds the renderer for an asset. PDF assets get a PdfAssetRenderer on a PDF
 * scheduler, and raster assets get a RasterAssetRenderer on a separate raster scheduler. Both
 * schedulers submit to the one injected background executor. The injected fields are read when
 * renderers are built, so they must be set before the first call.
 */
package com.adobe.symposium2017.content;

import android.graphics.Rect;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.pdf.PdfLibrary;
import com.adobe.symposium2017.pdf.PdfManager;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.PrioritizedTaskScheduler;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {
	@Inject BitmapFactory _bitmapFactory;
	@Inject FileUtils _fileUtils;
	@Inject PdfManager _pdfManager;
	@Inject ThreadUtils _threadUtils;
	
	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;
	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
	private final BackgroundExecutor _executor;
	
	@Inject public RendererFactory(final BackgroundExecutor executor) {
		_executor = executor;
		// Separate schedulers keep PDF and raster work in their own queues, while both submit to
		// the same executor.
		_pdfScheduler = new PrioritizedTaskScheduler<>(_executor, 1);
		_rasterScheduler = new PrioritizedTaskScheduler<>(_executor, 1);
	}
	
	public AbstractRenderer rendererForAsset(Asset asset) {
		AbstractRenderer renderer;
		if (asset instanceof PdfAsset) {
			// This renderer is non-scalable with no sub-page region, so it covers the whole page;
			// use rendererForPdfAsset for scalable or cropped rendering.
			renderer = new PdfAssetRenderer((PdfAsset) asset, _pdfScheduler, _pdfManager, false, null, _threadUtils, _bitmapFactory, _fileUtils);
			renderer.setContentDeclaredSize(asset.size);
		} else if (asset instanceof RasterAsset) {
			// Unlike the PDF branch, this branch sets no declared content size.
			renderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
		} else {
			throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
		}
		return renderer;
	}
	
	public AbstractRenderer rendererForPdfAsset(PdfAsset asset, boolean scalable, Rect subPageRegion) {
		AbstractRenderer renderer = new PdfAssetRenderer(asset, _pdfScheduler, _pdfManager, scalable, subPageRegion, _threadUtils, _bitmapFactory, _fileUtils);
		renderer.setContentDeclaredSize(asset.size);
		return renderer;
	}
	
	public void logResourceInformation() {
		PdfLibrary pdfLibrary = _pdfManager.getPdfLibrary();
		pdfLibrary.logResourceInformation();
	}
}
