/*
 * Glide model loader that turns each `DpsGlideUrl` into a new `DpsContentElementFetcher`, ignoring
 * the requested width and height. Its factory creates a fresh loader on each `build` and has no
 * state to release in `teardown`.
 */
package com.adobe.symposium2017.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class DpsContentElementLoader implements ModelLoader<DpsGlideUrl, InputStream>
{
    @Override public DataFetcher<InputStream> getResourceFetcher(final DpsGlideUrl model, final int width, final int height)
    {
        // A new fetcher per request, because each fetcher keeps the stream state of its own load
        // for `cleanup`.
        return new DpsContentElementFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<DpsGlideUrl, InputStream>
    {
        @Override
        public ModelLoader<DpsGlideUrl, InputStream> build(final Context context, final GenericLoaderFactory factories)
        {
            return new DpsContentElementLoader();
        }

        @Override
        public void teardown()
        {
            // Nothing to do
        }
    }
}
