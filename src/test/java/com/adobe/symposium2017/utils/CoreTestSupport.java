package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.glide.DpsDiskLruCacheWrapper;
import com.adobe.symposium2017.persistence.ApplicationOpenHelper;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the core tests share: Robolectric makes a new application for every test, as a new process
 * would, but keeps the classes' static state, so the database helper's one-instance count is put
 * back as a new process would have it.
 */
public final class CoreTestSupport {

    private CoreTestSupport() {
    }

    public static void endProcess() throws Exception {
        Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
        MainApplication.setPublication(null);
        MainApplication.setCurrentActivity(null);
        MainApplication.setIsFirstActivityLaunch(true);
        // Glide and its disk cache are made again for the new process's cache folder.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field wrapper = DpsDiskLruCacheWrapper.class.getDeclaredField("_wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        // The stored types keep their DAOs in static fields; a new process makes them again on the
        // new database, cache and graph.
        for (String type : new String[]{"entitlement.Entitlement", "model.Article", "model.Banner", "model.CardTemplate",
                "model.Collection", "model.DynamicBanner", "model.FilteredCollectionData", "model.Layout", "model.PagedChunk",
                "model.Publication", "model.SharedResource", "model.joins.ArticleSharedResource", "model.joins.CollectionElement",
                "model.joins.DynamicBannerSharedResource", "model.joins.LayoutCardTemplate", "model.joins.UnversionedReference",
                "model.preflight.MasterAccount"}) {
            for (Field field : Class.forName("com.adobe.symposium2017." + type).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && Dao.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
