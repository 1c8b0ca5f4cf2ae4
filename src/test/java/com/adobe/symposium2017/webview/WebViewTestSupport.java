/*
 * Launches CollectionActivity and waits for its CollectionFragment to have a collection context.
 * It then builds a DpsCordovaWebView from the application graph's factory, using a fixed Setting
 * that wraps that context, and tests drive the returned view directly.
 */
package com.adobe.symposium2017.webview;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.model.ContentElement;

import java.util.concurrent.Callable;

/**
 * Starts the collection screen and builds, through the app's factory, a Cordova web view of its
 * collection context (no content element: extensibility on, plug-ins from config.xml).
 */
public final class WebViewTestSupport {

    private WebViewTestSupport() {
    }

    /**
     * Waits up to 20; if several CollectionFragments are present, the last one in the fragment
     * list supplies the context.
     */
    public static DpsCordovaWebView createOnCollectionScreen() throws Exception {
        final CollectionActivity activity = AppTestSupport.launch(CollectionActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // One-slot array so the Callable can pass the context out.
        final CollectionContext[] context = new CollectionContext[1];
        AppTestSupport.waitUntil("collection context", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof CollectionFragment) {
                        context[0] = ((CollectionFragment) fragment).getCollectionContext();
                    }
                }
                return context[0] != null;
            }
        });
        DpsCordovaWebViewFactory factory = MainApplication.getApplication().getApplicationGraph().get(DpsCordovaWebViewFactory.class);
        // The view is built for the same activity that holds the collection fragment.
        return factory.createDpsCordovaWebView(new DpsWebViewContext(activity, new Setting(context[0])));
    }

    /**
     * Fixed settings: only the collection context, with no content element or content context. The
     * id is 'test', and the view is a DIALOG with user interaction on, no scaling and an opaque
     * background.
     */
    private static final class Setting implements IDpsWebViewSetting {
        private final CollectionContext _context;

        Setting(CollectionContext context) {
            _context = context;
        }

        public CollectionContext getCollectionContext() { return _context; }
        public DynamicContentContext getContentContext() { return null; }
        public ContentElement getContentElement() { return null; }
        public String getWebViewId() { return "test"; }
        public boolean isMigrated() { return false; }
        public boolean userInteractionEnabled() { return true; }
        public boolean scaleContentToFit() { return false; }
        public WebViewType getWebViewType() { return WebViewType.DIALOG; }
        public boolean useTransparentBackground() { return false; }
    }
}
