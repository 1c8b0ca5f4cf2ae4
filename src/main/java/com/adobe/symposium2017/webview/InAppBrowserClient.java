/*
 * WebViewClient for in-app browser pages. It decides which navigations the WebView loads itself,
 * serves shared resources of dynamic content from local files, and calls a page's window.onAppear
 * hook once per load. For DynamicContent elements, both URL hooks first pass the URI through the
 * shared-resource converter with the map supplied at construction. An atomic flag, set in
 * onPageStarted and cleared in onPageFinished, ties the onAppear dispatch to the start and finish
 * of page loads.
 */
package com.adobe.symposium2017.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * This is the generic IAB ({@link WebViewClient}) responsible for handling
 * basic functionality for all {@link WebView} instances used within an IAB.
 *
 */
public class InAppBrowserClient extends WebViewClient
{
    @Inject
    NetworkUtils _networkUtils;

    @Inject
    SharedResourceUtils      _sharedResourceUtils;

    /**
     * True means the next onPageFinished may dispatch onAppear. It starts true, so a first finish
     * dispatches even with no start seen.
     */
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

    private final ContentElement         _contentElement;

    private final Map<String, SharedResource> _sharedResources;

    /**
     * Constructs a new instance.
     */
    public InAppBrowserClient(ContentElement contentElement,
                              Map<String, SharedResource> sharedResources)
    {
        MainApplication.getApplication()
                .getApplicationGraph()
                .inject(this);

        _contentElement = contentElement;
        _sharedResources = sharedResources;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Uri newUri = Uri.parse(url);
        if (_contentElement instanceof DynamicContent)
        {
            // Only try to convert the scheme for dynamic content.
            newUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) _contentElement,
                    _sharedResources, Uri.parse(url));
        }
        boolean shouldReject = false;
        // Returning true tells the WebView not to load the URL itself. That happens when the
        // converted URI is not resolvable according to UriUtils and the network helper.
        if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            shouldReject = true;
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
        }
        return shouldReject;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, String request)
    {
        WebResourceResponse response = null;
        if (_contentElement instanceof DynamicContent)
        {
            Uri uri = Uri.parse(request);
            Uri newUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) _contentElement,
                    _sharedResources, uri);
            // This is a reference comparison: only a different Uri object from the converter
            // counts as a rewritten shared resource. Otherwise null is returned and the WebView
            // fetches the request normally.
            if (newUri != uri)
            {
                String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
                try
                {
                    // The rewritten URI's path is opened as a local file and its stream handed to
                    // the response. A missing file is only logged and leaves the response null.
                    File file = new File(newUri.getPath());
                    InputStream is = new FileInputStream(file);
                    if (is != null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                    }

                }
                catch (FileNotFoundException e)
                {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
                }
            }
        }

        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // compareAndSet lets only the first onPageFinished after a page start inject the script;
        // further calls before the next onPageStarted do nothing.
        if (_canDispatchOnAppear.compareAndSet(true, false))
        {
            //If window.onAppear exists, it will be executed. Else it will be ignored.
            String extTab = "(function() {\n" +
                    "    if (window.onAppear) { window.onAppear(); }\n" +
                    "})();";

            // No result callback is passed, so the script's return value is discarded.
            view.evaluateJavascript(extTab, null);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        _canDispatchOnAppear.set(true);
    }
}
