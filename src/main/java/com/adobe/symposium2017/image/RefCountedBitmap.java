package com.adobe.symposium2017.image;

import android.graphics.Bitmap;

/**
 * A bitmap shared by reference count. It starts with one reference; when the last reference is
 * released the bitmap goes back to its pool for reuse (or is recycled when there is no pool).
 */
public class RefCountedBitmap {
    private final Bitmap _bitmap;
    private final BitmapPool _pool;
    private android.graphics.BitmapFactory.Options _options;
    private int _refCount = 1;

    public RefCountedBitmap(Bitmap bitmap, android.graphics.BitmapFactory.Options options, BitmapPool pool) {
        _bitmap = bitmap;
        _options = options;
        _pool = pool;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * The options the bitmap was decoded with, reused to decode into it again.
     */
    public android.graphics.BitmapFactory.Options getOptions() {
        return _options;
    }

    public void setOptions(android.graphics.BitmapFactory.Options options) {
        _options = options;
    }

    public void release() {
        synchronized (this) {
            if (_refCount <= 0) {
                return;
            }
            if (--_refCount > 0) {
                return;
            }
        }
        if (_pool != null) {
            _pool.returnBitmap(this);
        } else {
            _bitmap.recycle();
        }
    }

    public synchronized boolean isReleased() {
        return _refCount <= 0;
    }
}
