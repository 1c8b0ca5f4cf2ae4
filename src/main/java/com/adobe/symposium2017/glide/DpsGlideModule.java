package com.adobe.symposium2017.glide;

import android.content.Context;

import com.adobe.symposium2017.MainApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.File;
import java.io.InputStream;

/**
 * Custom glide module for controlling loading of ContentElements. It sets up the disk cache and
 * registers DpsOkHttpUrlLoader and DpsContentElementLoader.
 */
public class DpsGlideModule implements GlideModule
{
    @Override public void applyOptions(final Context context, final GlideBuilder builder)
    {
        builder.setDecodeFormat(DecodeFormat.DEFAULT);

        // Disk cache in the external cache directory, or the internal one if that is unavailable
        builder.setDiskCache(new DiskCache.Factory()
        {
            @Override
            public DiskCache build()
            {
                // getExternalCacheDir returns null when external storage is unavailable. The
                // internal cache directory is used then.
                File cacheLocation = MainApplication.getAppContext().getExternalCacheDir();
                if (cacheLocation == null)
                {
                    cacheLocation = MainApplication.getAppContext().getCacheDir();
                }

                cacheLocation = new File(cacheLocation, "DpsDiskCache");
                // The mkdirs result is not checked. It also returns false when the directory
                // already exists.
                cacheLocation.mkdirs();

                return DpsDiskLruCacheWrapper.get(cacheLocation, 262144000);
            }
        });
    }

    @Override public void registerComponents(final Context context, final Glide glide)
    {
        // Plain GlideUrl models go to the OkHttp loader. The DpsGlideUrl registration routes
        // thumbnail models through the pinned-storage lookup.
        glide.register(GlideUrl.class, InputStream.class, new DpsOkHttpUrlLoader.Factory());
        glide.register(DpsGlideUrl.class, InputStream.class, new DpsContentElementLoader.Factory());
    }
}
