package com.adobe.symposium2017.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adobe.symposium2017.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {}

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void applyViewerConfig(final WebView webview) {
        WebSettings settings = webview.getSettings();

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCachePath(MainApplication.getApplication().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        // This is static, so in debuggable builds it turns on remote debugging for every WebView
        // in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled((MainApplication.getApplication().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
