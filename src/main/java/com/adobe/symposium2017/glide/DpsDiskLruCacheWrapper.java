package com.adobe.symposium2017.glide;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Glide's disk cache on a DiskLruCache, named with DpsSafeKeyGenerator. The single instance is
 * kept so pinning can copy thumbnails out of the cache.
 */
public class DpsDiskLruCacheWrapper implements DiskCache {
    private static DpsDiskLruCacheWrapper _wrapper = null;

    private final DpsSafeKeyGenerator _safeKeyGenerator = new DpsSafeKeyGenerator();
    private final File _directory;
    private final int _maxSize;
    private DiskLruCache _diskLruCache;
    /**
     * One lock per key: a second writer of a key (a request that replaced another for the same
     * image) waits for the first, and then finds its entry instead of failing to edit it.
     */
    private final Map<String, Object> _writeLocks = new HashMap<>();

    /**
     * @return the cache in the directory, made on the first call.
     */
    public static synchronized DiskCache get(File directory, int maxSize) {
        if (_wrapper == null) {
            _wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
        }
        return _wrapper;
    }

    /**
     * @return the cache, or null before Glide has built it.
     */
    public static synchronized DpsDiskLruCacheWrapper get() {
        return _wrapper;
    }

    private DpsDiskLruCacheWrapper(File directory, int maxSize) {
        _directory = directory;
        _maxSize = maxSize;
    }

    private synchronized DiskLruCache getDiskCache() throws IOException {
        if (_diskLruCache == null) {
            _diskLruCache = DiskLruCache.open(_directory, 1, 1, _maxSize);
        }
        return _diskLruCache;
    }

    @Override
    public File get(Key key) {
        try {
            final DiskLruCache.Value value = getDiskCache().get(_safeKeyGenerator.getSafeKey(key));
            return value != null ? value.getFile(0) : null;
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, e, "Unable to read from the disk cache");
            return null;
        }
    }

    private Object getWriteLock(String safeKey) {
        synchronized (_writeLocks) {
            Object lock = _writeLocks.get(safeKey);
            if (lock == null) {
                lock = new Object();
                _writeLocks.put(safeKey, lock);
            }
            return lock;
        }
    }

    @Override
    public void put(Key key, Writer writer) {
        final String safeKey = _safeKeyGenerator.getSafeKey(key);
        synchronized (getWriteLock(safeKey)) {
            try {
                if (getDiskCache().get(safeKey) != null) {
                    return;
                }
                final DiskLruCache.Editor editor = getDiskCache().edit(safeKey);
                if (editor != null) {
                    try {
                        if (writer.write(editor.getFile(0))) {
                            editor.commit();
                        }
                    } finally {
                        editor.abortUnlessCommitted();
                    }
                }
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, e, "Unable to write to the disk cache");
            }
        }
    }

    @Override
    public void delete(Key key) {
        try {
            getDiskCache().remove(_safeKeyGenerator.getSafeKey(key));
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, e, "Unable to delete from the disk cache");
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getDiskCache().delete();
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, e, "Unable to clear the disk cache");
        } finally {
            _diskLruCache = null;
        }
    }
}
