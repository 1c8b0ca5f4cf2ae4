/*
 * Builds Cordova web views for a DpsWebViewContext: it decides whether config.xml preferences and
 * plugins apply, creates a new DpsSystemWebView, wraps it in a DpsSystemWebViewEngine and a
 * DpsCordovaWebViewImpl, then initializes Cordova and the Cordova interface. A count of live web
 * views, guarded by the pool's lock, goes up on each creation and down on each release, so every
 * created view should be passed back to releaseWebView.
 */
package com.adobe.symposium2017.webview;

import android.app.Activity;
import android.content.Context;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.utils.ExtensibilityUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;

@Singleton
public class DpsCordovaWebViewFactory {
    @Inject
    ExtensibilityUtils _extensibilityUtils;
    private final Stack<DpsSystemWebView> _webViewPool = new Stack<>();
    /**
     * Number of web views created and not yet released; it is changed only while the _webViewPool
     * lock is held.
     */
    private int _activeWebViews = 0;

    @Inject
    public DpsCordovaWebViewFactory(BackgroundExecutor executor) {

    }

    public void prime(final Context context) {

    }

    public DpsCordovaWebView createDpsCordovaWebView(DpsWebViewContext dpsWebViewContext) {
        CordovaPreferences preferences = new CordovaPreferences();
        ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
        DynamicContentContext contentContext = dpsWebViewContext.getContentContext();
        ContentElement contentElement = contentContext == null ? null : contentContext.getDynamicContent();
        CordovaInterfaceImpl cordovaInterface = new DpsCordovaInterfaceImpl(dpsWebViewContext);
        // Extensibility is on when there is no dynamic content element to check, so contexts
        // without dynamic content get config and plugins; otherwise ExtensibilityUtils decides for
        // that element.
        boolean extensibilityEnabled = contentElement == null || _extensibilityUtils.isExtensibilityEnabled(contentElement);

        if (extensibilityEnabled) {
            Activity activity = dpsWebViewContext.getDpsActivity();
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(activity);
            // Preferences come from the parsed config.xml, then the activity's intent extras are
            // attached as a preference bundle and applicationId is set to the package name.
            preferences = parser.getPreferences();
            preferences.setPreferencesBundle(activity.getIntent().getExtras());
            preferences.set("applicationId", MainApplication.getAppContext().getPackageName());
            pluginEntries = parser.getPluginEntries();
        }

        DpsSystemWebViewEngine dpsSystemWebViewEngine = new DpsSystemWebViewEngine(getWebView(dpsWebViewContext), preferences);
        DpsCordovaWebView dpsCordovaWebView = new DpsCordovaWebViewImpl(dpsSystemWebViewEngine);

        if (!dpsCordovaWebView.isInitialized()) {
            dpsCordovaWebView.init(cordovaInterface, pluginEntries, preferences);
        }

        // Placed after init, since the plugin manager passed here is read from the view that init
        // has just set up.
        cordovaInterface.onCordovaInit(dpsCordovaWebView.getPluginManager());

        return dpsCordovaWebView;
    }

    public void releaseWebView(DpsCordovaWebView dpsCordovaWebView) {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Released");
            ((DpsSystemWebViewEngine) dpsCordovaWebView.getEngine()).getWebView();
            _activeWebViews--;
        }

    }

    private DpsSystemWebView getWebView(DpsWebViewContext dpsWebViewContext) {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Created - Pool Exhausted");
            DpsSystemWebView _dpsSystemWebView = createWebView(dpsWebViewContext.getDpsActivity());
            _dpsSystemWebView.setContext(dpsWebViewContext);

            return _dpsSystemWebView;
        }

    }

    private DpsSystemWebView createWebView(Context context) {
        _activeWebViews++;
        return new DpsSystemWebView(context);
    }
}
