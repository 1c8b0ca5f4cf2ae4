package com.adobe.symposium2017.glide;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.FilteredCollection;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Content element fetcher that fetches downsampled thumbnails of assets. The source may be in
 * pinned storage (under the downsampled or the original cache key), or it may be a remote URL
 * that is fetched using DpsOkHttpFetcher.
 */
public class DpsContentElementFetcher implements DataFetcher<InputStream>
{
    /**
     * Set from the application graph in the constructor.
     */
    @Inject
    DpsSafeKeyGenerator _safeKeyGenerator;

    private final DpsGlideUrl _url;
    private DpsOkHttpFetcher _okHttpFetcher = null;
    private FileInputStream _fileInputStream = null;

    public DpsContentElementFetcher(final DpsGlideUrl url)
    {
        super();
        this._url = url;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Lookup order: pinned file under the downsampled key, then the pinned file under the original
     * key, then remote download.
     */
    @Override public InputStream loadData(final Priority priority) throws Exception
    {
        // Get key for downsampled version
        DpsOriginalKey cacheKey =
                new DpsOriginalKey(_url.getCacheKey(), EmptySignature.obtain());
        // The safe key is the file name under the collection root.
        String safeKey = _safeKeyGenerator.getSafeKey(cacheKey);

        // Pinned files live in the parent collection, or in the element itself if it is a collection.
        ContentElement element = _url.getContentElement();
        FilteredCollection parentCollection = _url.getParentCollection();

        FilteredCollection requestingCollection = null;

        // The parent collection takes precedence. The element's own root is used only when there
        // is no parent and the element is itself a collection.
        if (parentCollection != null)
        {
            requestingCollection = parentCollection;
        }
        else if (element instanceof FilteredCollection)
        {
            requestingCollection = (FilteredCollection) element;
        }

        // Get the cache file if we have the information to do that...
        if (requestingCollection != null)
        {
            File cacheFile = loadFromPinnedStorage(requestingCollection, safeKey);
            // The fallback runs only when an original URL was given, since getOriginalCacheKey
            // returns null otherwise.
            if (cacheFile == null && _url.getOriginalCacheKey() != null)
            {
                // We didn't find the file with the downsampled... but maybe we have the original?
                cacheKey = new DpsOriginalKey(_url.getOriginalCacheKey(), EmptySignature.obtain());
                safeKey = _safeKeyGenerator.getSafeKey(cacheKey);
                cacheFile = loadFromPinnedStorage(requestingCollection, safeKey);
            }

            if (cacheFile != null)
            {
                // Found it locally.
                DpsLog.v(DpsLogCategory.PINNING, "Thumbnail successfully loaded from pinned content");
                // Kept in a field so cleanup can close it.
                _fileInputStream = new FileInputStream(cacheFile);
                return _fileInputStream;
            }
        }
        else
        {
            // Falls through to the remote download.
            DpsLog.w(DpsLogCategory.PINNING, "No context information for pinned thumbnail load of %s", element.getId());
        }

        // Not found locally.
        // Load the downsampled version from remote server
        _okHttpFetcher = new DpsOkHttpFetcher(_url);
        return _okHttpFetcher.loadData(priority);
    }

    /**
     * Closes whichever source loadData used. The fields are nulled, so a second call does nothing.
     */
    @Override public void cleanup()
    {
        if (_fileInputStream != null)
        {
            try
            {
                _fileInputStream.close();
            }
            catch (IOException e)
            {
                // Ignore errors;
            }
            _fileInputStream = null;
        }

        if (_okHttpFetcher != null)
        {
            _okHttpFetcher.cleanup();
            _okHttpFetcher = null;
        }
    }

    @Override public String getId()
    {
        // The id is the downsampled cache key only, so the same thumbnail URL maps to the same id
        // whichever collection requested it.
        return _url.getCacheKey();
    }

    @Override public void cancel()
    {
        // Not implemented
    }

    /**
     * Returns null when the file does not exist. Only existence is checked.
     */
    private File loadFromPinnedStorage(final FilteredCollection requestingCollection, final String safeKey)
    {
        File cacheFile = new File(requestingCollection.getRoot(), safeKey);
        if (!cacheFile.exists())
        {
            cacheFile = null;
        }
        return cacheFile;
    }
}
