package com.adobe.symposium2017.image;

import android.graphics.Bitmap;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps released mutable bitmaps so that decodes of the same size can reuse them (inBitmap),
 * up to a byte budget of a quarter of the heap. drain() recycles everything kept.
 */
@Singleton
public class BitmapPool {
    private final BitmapUtils _bitmapUtils;
    private final List<Bitmap> _free = new ArrayList<>();
    private final long _maxPoolBytes = Runtime.getRuntime().maxMemory() / 4;
    private long _poolBytes = 0;

    @Inject
    public BitmapPool(BitmapUtils bitmapUtils) {
        _bitmapUtils = bitmapUtils;
    }

    /**
     * A bitmap of exactly this size and config: a pooled one, or (unless poolOnly) a new one when
     * memory allows. Null when none can be had.
     */
    public synchronized RefCountedBitmap getBitmap(Dimension dimensions, Bitmap.Config config, boolean poolOnly) {
        for (Iterator<Bitmap> it = _free.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == dimensions.width && bitmap.getHeight() == dimensions.height && bitmap.getConfig() == config) {
                it.remove();
                _poolBytes -= bitmap.getByteCount();
                return new RefCountedBitmap(bitmap, null, this);
            }
        }
        if (poolOnly || dimensions.width <= 0 || dimensions.height <= 0) {
            return null;
        }
        if (!canCreateBitmap(dimensions.width, dimensions.height, config)) {
            drain();
            if (!canCreateBitmap(dimensions.width, dimensions.height, config)) {
                return null;
            }
        }
        return new RefCountedBitmap(Bitmap.createBitmap(dimensions.width, dimensions.height, config), null, this);
    }

    /**
     * Wraps a freshly decoded bitmap; null in gives null out.
     */
    public RefCountedBitmap refCountBitmap(Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
        return bitmap == null ? null : new RefCountedBitmap(bitmap, options, this);
    }

    public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
        return bitmap == null ? null : new RefCountedPdfBitmap(bitmap, options);
    }

    /**
     * Whether the heap has room for a bitmap of this size next to what is in use.
     */
    public boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config) < free;
    }

    /**
     * Called by RefCountedBitmap when its last reference is released.
     */
    synchronized void returnBitmap(RefCountedBitmap refBitmap) {
        Bitmap bitmap = refBitmap.getBitmap();
        if (bitmap.isMutable() && !bitmap.isRecycled() && _poolBytes + bitmap.getByteCount() <= _maxPoolBytes) {
            _free.add(bitmap);
            _poolBytes += bitmap.getByteCount();
        } else {
            bitmap.recycle();
        }
    }

    public synchronized void drain() {
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "Draining %d pooled bitmaps (%d bytes)", _free.size(), _poolBytes);
        for (Bitmap bitmap : _free) {
            bitmap.recycle();
        }
        _free.clear();
        _poolBytes = 0;
    }

    public void releaseResources() {
        drain();
    }
}
