/*
 * Java side of a web view's JavaScript bridge: page scripts call openInNewWindow to route a link,
 * and jsEvent or api15CanScroll to report touches and ask about scrolling. Links are sorted by URI
 * scheme, either to in-app navigation through the collection's navigation controller or to an
 * external intent handler. Touch calls are forwarded unchanged to the event handler given at
 * construction. The two injected helpers are filled from the application graph in the constructor,
 * before any bridge method can run.
 */
package com.adobe.symposium2017.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.parser.OverlayType;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.ExternalIntentHandler;
import com.adobe.symposium2017.utils.UriUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

/**
 * Object provided into the JavaScript environment of a
 * {@link DpsSystemWebView}. This is used to handle the OpenInNewWindow
 * operation initiated on an {@link android.webkit.WebView} and to forward
 * touch events reported by JavaScript.
 *
 */
public class DpsWebViewJavascriptInterface
{
    private final CollectionContext       _collectionContext;

    private final DynamicContentContext   _contentContext;

    private JavascriptEventHandler        _handler;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils           _threadUtils;

    private String        _webOverlayId;

    /**
     * Constructs a new instance.
     */
    public DpsWebViewJavascriptInterface(CollectionContext collectionContext,
                                         DynamicContentContext contentContext,
                                         JavascriptEventHandler handler,
                                         String webOverlayId) {
        // Injection happens first, so the injected fields are set even when the null check below
        // throws.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Only the handler is required to be non-null, because jsEvent and api15CanScroll
        // dereference it on every call.
        if (handler == null)
        {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    /**
     * Handles when the OpenInNewWindow operation is called on an
     * {@link android.webkit.WebView}.
     */
    @JavascriptInterface
    public void openInNewWindow(String href)
    {
        // Null or empty links are dropped without logging.
        if (!Strings.isNullOrEmpty(href))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);
            final Uri uri = Uri.parse(href);
            final NavigationController navController = _collectionContext.getNavigationController();
            // Bridge methods are called on a WebView background thread, so navto and goto handling
            // is posted to the UI thread. Scheme matching ignores case, so an upper-case NAVTO
            // scheme also takes this branch.
            if ("navto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        navController.handleNavToUri(uri);
                    }
                });
            }
            else if ("goto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        navController.handleGoToUri(uri);
                    }
                });
            }
            else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri))
            {
                // File and http links go to the navigation controller on the calling thread,
                // together with the content context and a true flag.
                navController.handleUri(_contentContext, uri, true);
            }
            else
            {
                // Any other scheme leaves through an external intent tagged with this overlay's id
                // and the WEBVIEW overlay type. A false result means no activity accepted the URI,
                // and it is only logged.
                if (!_externalIntentHandler.handleUriWithAnalytics(
                        uri,
                        _webOverlayId,
                        OverlayType.WEBVIEW))
                {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
                }
            }
        }
    }

    /**
     * {@link JavascriptInterface} that allows the JS code to notify
     * us when an event is received from JS. This in turn is used to
     * notify the {@link JavascriptEventHandler} instance passed into
     * the constructor of this class.
     */
    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int dX, int dY, boolean consumed)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d consumed: %s", eventType, scrollX, scrollY, dX, dY, consumed);
        // Arguments pass through unchanged; the handler decides what the event means.
        _handler.onJSEvent(eventType, scrollX, scrollY, dX, dY, consumed);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int scrollX,
                                  int scrollY,
                                  int dX,
                                  int dY)
    {
        // The handler's answer is returned synchronously to the calling JavaScript.
        return _handler.canScroll(scrollX, scrollY, dX, dY);
    }
}
