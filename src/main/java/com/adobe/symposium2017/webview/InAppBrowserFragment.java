/*
 * Shows a web page inside the app and keeps it working across rotation. show() puts the start URI
 * in the argument bundle and sets the content and shared resources as plain fields before the
 * fragment is added, since onCreateView reads those fields to build the web view client. Each view
 * creation themes the bar, wires its buttons, sets up a new WebView and loads the start URI. The
 * dialog's key listener turns back presses into history steps, and onDestroyView destroys the
 * WebView and clears the field that both of them check.
 */
package com.adobe.symposium2017.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeTextView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.utils.ExternalIntentHandler;
import com.adobe.symposium2017.web.WebViewUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * The in-app browser: a full-screen dialog with a bar (close, page title, open in the external
 * browser) over a WebView whose InAppBrowserClient maps shared-resource URIs of the content that
 * opened the link to local files. Back goes back in the page history first.
 */
public class InAppBrowserFragment extends DialogFragment {

    /**
     * Tag under which show() adds the fragment to the activity's fragment manager.
     */
    public static final String FRAGMENT_TAG = "InAppBrowserFragment";
    /**
     * Key of the start URI in the argument bundle, written by show() and read by getUri().
     */
    private static final String ARG_URI = "uri";

    /**
     * Filled by the graph in the constructor, so they are set before any lifecycle callback uses
     * them.
     */
    @Inject WebViewUtils _webViewUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject WebViewClientFactory _webViewClientFactory;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * The content that opened the link (may be null) and its shared resources. Kept through
     * configuration changes by the retained instance.
     */
    private DynamicContent _dynamicContent = null;
    private Map<String, SharedResource> _sharedResources = null;

    /**
     * Non-null only between onCreateView and onDestroyView, which is why the back key handler
     * checks it for null.
     */
    private WebView _webView = null;

    /**
     * Injection runs in the constructor, so any instance gets its fields, including one the
     * framework makes through this no-arg constructor.
     */
    public InAppBrowserFragment() {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar);
        // The instance outlives configuration changes, so the two fields that are not in the
        // arguments survive a rotation.
        setRetainInstance(true);
    }

    /**
     * Opens the URI in the in-app browser on top of the activity.
     *
     * @param dynamicContent the content the link comes from, or null
     * @param sharedResources that content's shared resources, or null
     */
    public static InAppBrowserFragment show(Activity activity, Uri uri, DynamicContent dynamicContent, Map<String, SharedResource> sharedResources) {
        // The fields must be set before show(), because the view, and with it the client that
        // reads them, is built after the transaction runs.
        InAppBrowserFragment fragment = new InAppBrowserFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        fragment._dynamicContent = dynamicContent;
        fragment._sharedResources = sharedResources;
        // show() commits the transaction without running it at once, so the returned fragment has
        // no web view yet and getWebView() returns null until its view is created.
        fragment.show(activity.getFragmentManager(), FRAGMENT_TAG);
        DpsLog.d(DpsLogCategory.WEBVIEW, "In-app browser opened for %s", uri);
        return fragment;
    }

    public Uri getUri() {
        // This is the start URI from show(), not the page now on screen, which the web view's
        // getUrl() gives.
        return getArguments().getParcelable(ARG_URI);
    }

    public WebView getWebView() {
        return _webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_in_app_browser, container, false);

        ChromeTextView closeButton = (ChromeTextView) view.findViewById(R.id.in_app_browser_close);
        ChromeTextView externalButton = (ChromeTextView) view.findViewById(R.id.in_app_browser_open_external);
        final TextView titleView = (TextView) view.findViewById(R.id.in_app_browser_title);

        // Theme the bar like the navigation bar.
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, closeButton, externalButton);
        // With no descriptor or no background colour, the bar keeps the colour from its layout.
        ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (ccsd != null && ccsd.backgroundColor != null) {
            view.findViewById(R.id.in_app_browser_bar).setBackgroundColor(ccsd.backgroundColor);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw when the tap comes after the activity
                // has saved its state, which plain dismiss() would do.
                dismissAllowingStateLoss();
            }
        });
        externalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands on the page now shown. Before the first page has a URL, getUrl() is null
                // and the start URI is used instead.
                _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl() != null ? _webView.getUrl() : getUri().toString()));
            }
        });

        _webView = (WebView) view.findViewById(R.id.in_app_browser_web_view);
        // The configuration, the client and the chrome client are all set before loadUrl below, so
        // the first load already goes through them.
        _webViewUtils.applyViewerConfig(_webView);
        _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient(_dynamicContent, _sharedResources));
        _webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar's title follows the title of each page as it loads.
                titleView.setText(title);
            }
        });
        // Runs on every view creation. After a rotation the old WebView has been destroyed, so the
        // page reloads from the start URI without its history.
        _webView.loadUrl(getUri().toString());
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Handled only on key up, so one press moves back one page. If the web view has
                // loaded A and then B, the first back shows A and the next one, with no history
                // left, returns false and lets the dialog close.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && _webView != null && _webView.canGoBack()) {
                    _webView.goBack();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // A retained dialog fragment would otherwise lose its dialog on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        if (_webView != null) {
            // Frees the WebView with its view. Clearing the field makes getWebView() and the back
            // handler see that it is gone.
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }
}
