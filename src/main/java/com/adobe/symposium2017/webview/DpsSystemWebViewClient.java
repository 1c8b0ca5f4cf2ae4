/*
 * Cordova web view client that maps requests onto shared resources, handles navto and goto
 * navigation links, and injects event-bridge scripts as pages load. The constructor pulls
 * dependencies from the application graph before it reads any of them. shouldOverrideUrlLoading
 * blocks URIs that cannot be resolved and turns navto and goto links into NavigationController
 * calls on the UI thread. shouldInterceptRequest tries Cordova's extension handling first, then
 * plugin JavaScript from the assets, then a shared-resource file served with no-cache headers. The
 * first scale reported after loading is kept as the initial factor, and every later change updates
 * the current factor.
 */
package com.adobe.symposium2017.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.ExtensibilityUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.UriUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * DpsSystemWebViewClient for dps.
 *
 */
public class DpsSystemWebViewClient extends SystemWebViewClient {

    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    /**
     * Fixed at construction. When true, both request hooks first defer to Cordova's own handling.
     */
    private final boolean _extensibilityEnabled;
    private final boolean _isMigrated;

    @Inject NetworkUtils _networkUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject DpsPluginJSInterceptor _dpsPluginJSInterceptor;
    @Inject ExtensibilityUtils _extensibilityUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;

    /**
     * NaN means onScaleChanged has not yet been called. Only the first call replaces it.
     */
    private float _initialScaleFactor = Float.NaN;
    /**
     * The constructor sets this to the device density, and each onScaleChanged overwrites it.
     */
    private float _scaleFactor = Float.NaN;

    public DpsSystemWebViewClient(DpsSystemWebViewEngine engine, CollectionContext collectionContext, DynamicContentContext contentContext, boolean isMigrated) {
        super(engine);
        // Injection must come first: the lines below read _extensibilityUtils and _deviceUtils,
        // which are null until the graph fills them.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _isMigrated = isMigrated;

        // Extensibility defaults to on when no content context is given. Otherwise the dynamic
        // content decides.
        boolean extensibilityEnabled = true;
        if (_contentContext != null) {
            extensibilityEnabled = _extensibilityUtils.isExtensibilityEnabled(_contentContext.getDynamicContent());
        }
        _extensibilityEnabled = extensibilityEnabled;
        _scaleFactor = _deviceUtils.getDeviceDensity();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        boolean res = false;

        Uri newUri = Uri.parse(url);
        // Without a content context the URL is checked exactly as parsed, with no shared-resource
        // mapping.
        if (_contentContext != null) {
            // first try to find it in the shared assets
            newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(), _contentContext.getSharedResources(), Uri.parse(url));
        }

        // Returning true stops the WebView from loading a URI it cannot resolve. A resolvable URI
        // with extensibility off leaves res false, so the WebView loads it itself.
        if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            res = true;
        } else if (_extensibilityEnabled) {
            res = super.shouldOverrideUrlLoading(view, newUri.toString());
        }


        // Overide the Uri for content property.
        if (!res && _collectionContext != null) {
            // The scheme test uses the original url, not the mapped newUri. A URI has only one
            // scheme, so at most one of the two branches runs. Navigation is posted through
            // _threadUtils, and res is set to true so the WebView does not try to load the navto
            // or goto URI itself.
            final NavigationController navController = _collectionContext.getNavigationController();
            final Uri uriToOverride = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uriToOverride.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uriToOverride);
                    }
                });
                res = true;
            }
            if ("goto".equalsIgnoreCase(uriToOverride.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uriToOverride);
                    }
                });
                res = true;
            }
        }

        DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading %b for: %s", res, url);
        return res;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String request){
        WebResourceResponse response = null;

        // try to extend the JS/CSS before we replace for shared resources
        if (_extensibilityEnabled) {
            // Cordova's interception, such as plugin extensions, takes priority. A non-null
            // response is returned unchanged, without the no-cache header added further down.
            response = super.shouldInterceptRequest(view, request);

            if (response != null) {
                // this uri has 3rd party extension
                // return the response, which contains extedned content
                return response;
            } else if (MimeTypeMap.getFileExtensionFromUrl(request).equalsIgnoreCase("js")) {
                // A null path means the script is not a bundled plugin file, so the request falls
                // through to shared-resource handling.
                String assetPath = _dpsPluginJSInterceptor.getPluginJSAssetPath(request);
                if (assetPath != null) {
                    try {
                        String mimeType = _sharedResourceUtils.getMimeType(assetPath);
                        InputStream is = view.getContext().getAssets().open(assetPath);
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                        return response;
                    } catch (IOException e) {
                        // When the asset cannot be opened, the method logs the failure and
                        // continues to the shared-resource path instead of failing the request.
                        DpsLog.e(DpsLogCategory.PLUGIN, "%s is NOT loaded", assetPath);
                    }
                }
            }
        }

        // Returning null lets the WebView fetch the request normally.
        if (_contentContext == null) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest invalid ContentElement type.");
            response = null;
        } else {
            // Overide the Uri for content property.
            final NavigationController navController = _collectionContext.getNavigationController();
            // Here navto and goto links only dispatch navigation. Unlike shouldOverrideUrlLoading,
            // the response is left as is, so the request still continues through the
            // shared-resource check below.
            final Uri uri = Uri.parse(request);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            }
            if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            }

            // now override shared resources
            Uri newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(), _contentContext.getSharedResources(), uri);

            // This is an identity comparison: a response is built only when the conversion returns
            // a different Uri object from the one passed in.
            if (newUri != uri) {
                String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());

                try {
                    // The path of the mapped URI is read as a local file path.
                    File file = new File(newUri.getPath());
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    if (is != null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                    }
                } catch (FileNotFoundException e) {
                    // A missing file leaves response null, so the WebView requests the original
                    // URL.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
                }
            }

            // setResponseHeaders exists only from API 21. The header keeps the WebView from
            // caching shared-resource files, and only responses built in this branch receive it.
            if (response != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    HashMap<String,String> headersMap = new HashMap<String, String>();
                    headersMap.put("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
                    response.setResponseHeaders(headersMap);
                } catch (IllegalStateException ex) {
                    // In case the response has already been submitted, an illegal state exception will be raised.
                    DpsLog.e(DpsLogCategory.WEBVIEW, ex, "Unable to set response header to prevent resource caching.");
                }
            }
        }

        return response;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // about:blank loads are ignored so that placeholder pages get no scripts.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            // The early bridge is injected only for migrated content, so the folder resolved on
            // the next line is always webview_migrated.
            if (_isMigrated) {
                String folderName = _isMigrated ? "webview_migrated" : "webview_jupiter";
                String adobe_event_bridge_early_js = folderName + File.separator + "adobe_event_bridge_early.js";
                String adobe_event_bridge_early_js_content = readFile(view, adobe_event_bridge_early_js);
                injectJavascript(view, adobe_event_bridge_early_js_content);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);

        if (!url.equals("about:blank")) {
            // Migrated and non-migrated content each have their own asset folder for the bridge
            // and DOM-walk scripts.
            String folderName = _isMigrated ? "webview_migrated" : "webview_jupiter";
            String adobe_event_bridge_js = folderName + File.separator + "adobe_event_bridge.js";
            String adobe_event_bridge_js_content = readFile(view, adobe_event_bridge_js);
            injectJavascript(view, adobe_event_bridge_js_content);

            String adobedps_walk_dom_elements_js = folderName + File.separator + "adobedps_walk_dom_elements.js";
            String adobedps_walk_dom_elements_js_content = readFile(view, adobedps_walk_dom_elements_js);
            injectJavascript(view, adobedps_walk_dom_elements_js_content);

            // The new-windows script comes from a shared folder and is the same for both content
            // types. After the three scripts run in order, the view is cast to DpsSystemWebView to
            // be notified, so it must be one.
            String adobedps_new_windows_js = "webview_shared/adobedps_new_windows.js";
            String adobedps_new_windows_js_content = readFile(view, adobedps_new_windows_js);
            injectJavascript(view, adobedps_new_windows_js_content);

            ((DpsSystemWebView)view).onPageFinished();
        }
    }

    /**
     * The wrapper checks whether the handler exists, so pages that do not define window.onAppear
     * are unaffected.
     */
    public void dispatchOnAppear(WebView view) {
        String onAppearJS = "(function() {\n" +
                "    if (window.onAppear) { window.onAppear(); }\n" +
                "})();";
        injectJavascript(view, onAppearJS);
    }

    /**
     * Same guard as dispatchOnAppear, for window.onDisappear.
     */
    public void dispatchOnDisappear(WebView view) {
        String onDisappearJS = "(function() {\n" +
                "    if (window.onDisappear) { window.onDisappear(); }\n" +
                "})();";
        injectJavascript(view, onDisappearJS);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] DpsSystemWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s", hashCode(), oldScale, newScale, _initialScaleFactor);
        // Example: a first call with newScale 2.0 sets both fields to 2.0. A later call with
        // newScale 3.0 leaves the initial factor at 2.0 and sets the current factor to 3.0.
        if (Float.isNaN(_initialScaleFactor)) {
            _initialScaleFactor = newScale;
        }

        _scaleFactor = newScale;
    }

    public float getScaleFactor() {
        return _scaleFactor;
    }

    public float getInitialScaleFactor() {
        // Until any scale change arrives, this falls back to the device density, the same value
        // the constructor gave _scaleFactor.
        return Float.isNaN(_initialScaleFactor) ? _deviceUtils.getDeviceDensity() : _initialScaleFactor;
    }

    private void injectJavascript(WebView view, String js) {
        // The result callback is null, so any value the script returns is discarded.
        // evaluateJavascript requires API 19.
        view.evaluateJavascript(js, null);
    }

    /**
     * Returns the whole asset as UTF-8 text, or null if it cannot be opened or read. The Closer
     * closes the stream in every case, and errors on close are ignored.
     */
    private String readFile(WebView view, String fileName) {
        String fileAsString = null;
        Closer closer = Closer.create();
        try {
            InputStream inputStream = closer.register(view.getContext().getAssets().open(fileName));
            fileAsString = CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", fileName);
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return fileAsString;
    }
}
