/*
 * Renders a raster asset by decoding the file at the asset URI's path into a reference-counted
 * bitmap, and passes the scheduler on to AbstractRenderer.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.image.RefCountedBitmap;
import com.adobe.symposium2017.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

public class RasterAssetRenderer extends AbstractRenderer {
	private final BitmapFactory _bitmapFactory;
	private final RasterAsset _asset;
	
	public RasterAssetRenderer(
			RasterAsset asset, 
			PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler,
			final BitmapFactory bitmapFactory
	) {
		super(scheduler);
		_asset = asset;
		_bitmapFactory = bitmapFactory;
	}

	@Override
	public RefCountedBitmap render() {
		// Only the path part of the URI is used, so any scheme or query is dropped before
		// decoding.
		return _bitmapFactory.decodeFile(_asset.uri.getPath());
	}
	
	/**
	 * Includes the asset URI so that log lines show which file this renderer decodes.
	 */
	@Override public String toString() {
		return getClass().getSimpleName() + ", uri:" + _asset.uri;
	}
}
