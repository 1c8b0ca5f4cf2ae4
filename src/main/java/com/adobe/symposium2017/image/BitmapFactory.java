/*
 * Decodes image files into Android bitmaps whose sides stay within a cap derived from the screen,
 * using power-of-two subsampling to get under it. decodeFile reuses bitmaps from the shared pool
 * and returns reference-counted wrappers, while the two WithoutBitmapPool paths allocate directly.
 * decodeAssetWithoutBitmapPool hands its bitmap back through the options object, so a later call
 * can pass the same options in for reuse. Where OutOfMemoryError is caught, the memory manager is
 * told and no bitmap is produced instead of an exception. Each path first reads the image size
 * with a bounds-only decode, then derives the sample size and scaled size from it.
 */
package com.adobe.symposium2017.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.FileUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory
{
	/**
	 * Computed once, when the class loads, from the system display metrics; every sample size
	 * computed here depends on it.
	 */
	public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();
	private final FileUtils _fileUtils;
	private final BitmapUtils _bitmapUtils;
	private final BitmapPool _bitmapPool;
	private final MemoryManager _memoryManager;

	@Inject
	public BitmapFactory(
		FileUtils fileUtils,
		BitmapUtils bitmapUtils,
		BitmapPool bitmapPool,
		MemoryManager memoryManager)
	{
		_fileUtils = fileUtils;
		_bitmapUtils = bitmapUtils;
		_bitmapPool = bitmapPool;
		_memoryManager = memoryManager;
	}

	//release cached bitmaps in bitmap pool
	public void releaseResources()
	{
		_bitmapPool.releaseResources();
	}

	public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(
		Overlay overlay,
		IContentLifecycle.LifecycleState state,
		Asset asset,
		android.graphics.BitmapFactory.Options options)
	{
		// With no options passed in, a fresh mutable decode with just enough subsampling to fit
		// the cap is used.
		if (options == null)
		{
			options = new android.graphics.BitmapFactory.Options();
			options.inMutable = true;
			options.inSampleSize = getMinimumInSampleSize(asset.size);
		}
		else
		{
			if (options.inBitmap != null)
			{
				// A passed-in bitmap is kept for reuse only when the decode is not subsampled and
				// the bitmap matches the asset size exactly. Otherwise it is recycled and dropped,
				// and subsampling is recomputed.
				if (options.inSampleSize != 1
					|| asset.size.width != options.inBitmap.getWidth()
					|| asset.size.height != options.inBitmap.getHeight())
				{
					options.inBitmap.recycle();
					options.inBitmap = null;
					options.inSampleSize = getMinimumInSampleSize(asset.size);
				}
			}
		}
	
		Bitmap decodedBitmap = null;
		String filePath = asset.uri.getPath();
		try
		{
			decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath, options);
		}
		catch (OutOfMemoryError e)
		{
			// After an out-of-memory error decodedBitmap stays null, so the returned options carry
			// no bitmap.
			_memoryManager.onOutOfMemory(overlay, state);
		}
		// The decoded bitmap is returned inside the options, so passing these options back in
		// makes the size check above reuse it.
		options.inBitmap = decodedBitmap;
		return options;
	}

	//Does not use bitmap pool.
	public Bitmap decodeFileWithoutBitmapPool(
		File file,
		int maxWidth,
		int maxHeight)
	{
		String filePath = file.getAbsolutePath();
		Dimension dimensions = getDimensions(filePath);
		int widthInSampleSize = dimensions.width / maxWidth;
		int heightInSampleSize = dimensions.height / maxHeight;
		int minimumInSampleSize = getMinimumInSampleSize(dimensions);
		// maxWidth and maxHeight must be positive or the integer division throws. For 4000x3000
		// into 1000x1000 with a 2048 cap: axis ratios 4 and 3, max 4, minimum 2, so 4 is used.
		int idealInSampleSize = Math.max(minimumInSampleSize, Math.max(widthInSampleSize, heightInSampleSize));

		Bitmap bitmap;
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inMutable = true;
		options.inSampleSize = idealInSampleSize;

		try
		{
			Bitmap decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath, options);
			// A file the decoder cannot read gives null here.
			if (decodedBitmap == null)
			{
				return null;
			}

			float decodedWidth = decodedBitmap.getWidth();
			float decodedHeight = decodedBitmap.getHeight();

			// The smaller ratio wins so the result fits both bounds while keeping its aspect.
			// Decoded 500x250 into 1000x1000 gives ratios 2 and 4, so the else branch yields
			// 1000x500. A decode smaller than the bounds is scaled up.
			float widthRatio = maxWidth / decodedWidth;
			float heightRatio = maxHeight / decodedHeight;

			if (widthRatio > heightRatio)
			{
				bitmap = createScaledBitmap(decodedBitmap, (int) (decodedWidth * heightRatio), maxHeight);
			}
			else
			{
				bitmap = createScaledBitmap(decodedBitmap, maxWidth, (int) (decodedHeight * widthRatio));
			}
			// createScaledBitmap returns the same object when the size already matches, so only a
			// separate copy frees the decoded one.
			if (bitmap != decodedBitmap)
			{
				decodedBitmap.recycle();
			}
		}
		catch (OutOfMemoryError e)
		{
			_memoryManager.onOutOfMemory(filePath, null);
			bitmap = null;
		}

		return bitmap;
	}
	
	//custom createScaledBitmap from android.
	public Bitmap createScaledBitmap(Bitmap sourceBitmap, int requestedWidth, int requestedHeight)
	{
		int srcBitmapWidth = sourceBitmap.getWidth();
		int srcBitmapHeight = sourceBitmap.getHeight();
		DpsLog.d(DpsLogCategory.PINNING,
			"createScaledBitmap requestedWidth=%d, requestedHeight=%d, srcWidth=%d, srcHeight=%d",
			requestedWidth,
			requestedHeight,
			srcBitmapWidth,
			srcBitmapHeight);
		// Equal sizes skip allocation and return the source itself. Otherwise the caller still
		// owns the source and must recycle it.
		if (requestedWidth != srcBitmapWidth || requestedHeight != srcBitmapHeight)
		{
			Bitmap destinationBitmap = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.setBitmap(destinationBitmap);
			// A null source rectangle draws the whole bitmap, stretched to fill the destination;
			// filtering smooths the resampling.
			canvas.drawBitmap(
				sourceBitmap,
				null, //source
				new Rect(0, 0, requestedWidth, requestedHeight), //destination
				paint);
			sourceBitmap = destinationBitmap;
		}

		return sourceBitmap;
	}
	
	public RefCountedBitmap decodeFile(String filePath)
	{
		filePath = _fileUtils.normalizeUnicodeInFilePath(filePath);
		Dimension dimensions = getDimensions(filePath);
		int inSampleSize = getMinimumInSampleSize(dimensions);
		// The pool is asked for the post-subsampling size, which is the size the decoder will
		// produce.
		dimensions = getScaledDimensions(dimensions, inSampleSize);

		RefCountedBitmap refBitmap;
		if (inSampleSize == 1)
		{
			// Without subsampling, a pooled bitmap of exactly this size becomes the decode target.
			// If the pool has none, nothing is decoded and null is returned.
			refBitmap = _bitmapPool.getBitmap(dimensions, Bitmap.Config.ARGB_8888, false);
			if (refBitmap != null)
			{
				android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(refBitmap.getBitmap(), inSampleSize);
				Bitmap decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath, options);
				// The decode only counts as a success when the decoder wrote into the pooled
				// bitmap itself. Any other result gives the pooled reference back to the pool.
				if (decodedBitmap == null || decodedBitmap != refBitmap.getBitmap())
				{
					refBitmap.release();
					refBitmap = null;
				}
				else
				{
					refBitmap.setOptions(options);
				}
			}
		}
		else
		{
			// With subsampling, the decode goes into a newly allocated bitmap that the pool then
			// starts counting references for.
			android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
			Bitmap decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath, options);
			refBitmap = _bitmapPool.refCountBitmap(decodedBitmap, options);
		}

		if (refBitmap == null)
		{
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
		}

		return refBitmap;
	}

	public int getMinimumInSampleSize(Dimension dimensions)
	{
		int inSampleSize = 1;
		if (dimensions.width > MAX_BITMAP_SIZE || dimensions.height > MAX_BITMAP_SIZE)
		{
			// The longer side sets the ratio, rounded up, and then rounded up again to a power of
			// two. With a 2048 cap, 5000x3000 gives ceil(5000/2048)=3, log2(3)≈1.58 rounds to 2,
			// so the sample size is 4.
			int ratio = (int) ((dimensions.width > dimensions.height) ? Math.ceil(dimensions.width / (double) MAX_BITMAP_SIZE) : Math.ceil(dimensions.height / (double) MAX_BITMAP_SIZE));
			int logBitmapSize = (int) Math.ceil(Math.log(ratio) / Math.log(2));
			inSampleSize = (int) Math.pow(2, logBitmapSize);
		}
		return inSampleSize;
	}

	public Dimension getScaledDimensions(Dimension originalDimensions, int inSampleSize)
	{
		Dimension scaledDimensions;
		if (inSampleSize < 1)
		{
			throw new IllegalArgumentException("inSample size must be greater than 0");
		}
		else if (inSampleSize == 1)
		{
			scaledDimensions = originalDimensions;
		}
		else
		{
			// Integer division drops remainders: 5000x3000 at 4 gives 1250x750.
			int scaledWidth = originalDimensions.width / inSampleSize;
			int scaledHeight = originalDimensions.height / inSampleSize;
			scaledDimensions = new Dimension(scaledWidth, scaledHeight);
		}
		return scaledDimensions;
	}

	public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(
		Bitmap bitmap)
	{
		RefCountedPdfBitmap refCountedBitmap;
		if (bitmap != null)
		{
			// The pool is drained first when it reports no room for a bitmap of this size and
			// config, making space for the copy.
			if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()))
			{
				_bitmapPool.drain();
			}
			// The copy keeps the source's config and mutability; the pool tracks only the copy,
			// and the caller keeps the original.
			Bitmap bmpCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
			android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bmpCopy, 1);
			refCountedBitmap = _bitmapPool.refCountPdfBitmap(bmpCopy, options);
		}
		else
		{
			refCountedBitmap = null;
		}

		return refCountedBitmap;
	}

	private Dimension getDimensions(String filePath)
	{
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeFile(filePath, options);
		return new Dimension(options.outWidth, options.outHeight);
	}

	private static int getMaxBitmapSize()
	{
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int maxValue = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		int maxBitmapSize;
		// Screens up to 2048 on their longer side get a 2048 cap. Up to 4096 they get 4096.
		if (maxValue <= 2048)
		{
			maxBitmapSize = 2048;
		}
		else if (maxValue > 2048 && maxValue <= 4096)
		{
			maxBitmapSize = 4096;
		}
		else
		{
			// Larger screens are logged as unsupported yet still get 4096.
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxValue);
			maxBitmapSize = 4096;
		}

		DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
		return maxBitmapSize;
	}
}
