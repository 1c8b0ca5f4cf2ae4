/*
 * Connects DpsOkHttpFetcher to Glide: the factory makes a loader with no state, and each request
 * gets a new fetcher for its URL.
 */
package com.adobe.symposium2017.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads Glide URLs through OkHttp with DpsOkHttpFetcher.
 */
public class DpsOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /** Registered in DpsGlideModule. */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsOkHttpUrlLoader();
        }

        /**
         * Nothing to release, because the loaders hold no resources.
         */
        @Override
        public void teardown() {
        }
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are not passed on; the fetcher downloads whatever the URL serves.
        return new DpsOkHttpFetcher(model);
    }
}
