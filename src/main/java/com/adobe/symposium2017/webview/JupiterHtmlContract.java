package com.adobe.symposium2017.webview;

import android.app.Activity;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * <p/>
 * A JupiterHtmlContract instance handles and evaluates any supported JavaScript conversations that the document
 * publisher wants to have with the viewer application
 */

public class JupiterHtmlContract implements IHtmlContract {

	@Inject
	protected ThreadUtils _threadUtils;

	private final DpsSystemWebView _webView;

	protected final NavigationHandler _navigationHandler = new NavigationHandler();

	protected final CollectionContext _context;

	/**
	 * Wires a web view to the viewer for HTML content. Callbacks from content are only honoured
	 * once the constructor has finished.
	 */
	public JupiterHtmlContract(
			DpsSystemWebView dpsAbstractWebView,
			CollectionContext context) {
		this._webView = dpsAbstractWebView;
		this._context = context;

		// Injection runs before the JavaScript bridge and listener are set up, so _threadUtils is
		// ready before any content call can use it.
		MainApplication.getApplication()
				.getApplicationGraph()
				.inject(this);

		// add the navigation handler as an injected javascript interface so the content
		// can call into it
		this._webView.addJavascriptInterface(_navigationHandler, "adobeDPSHTMLNative");

		// respond to calls from content to the toggle navigation UI signal
		_navigationHandler.setOnNavigationListener(new NavigationHandler.OnNavigationListener() {

			@Override
			public void onRelinquishCurrentGesture() {
				_webView.cancelCurrentGestureForWebView();
			}

			@Override
			public void onToggleNavigationUI() {

				// JavascriptInterface methods are called off the UI thread, so the HUD toggle is
				// posted to it.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity activity = _context.getActivity();

						// Any other activity, or null, ignores the toggle.
						if (activity instanceof CollectionActivity) {
							((CollectionActivity) activity).toggleHud();
						}
					}
				});
			}

			@Override public void onViewerNavigationChange(final boolean navigationEnabled) {

				// notify the content of the change on the UI thread

				_threadUtils.runOnUiThread(new Runnable() {
					@Override public void run() {
						// evaluateJavascript must run on the UI thread. The null callback means
						// the script's result is ignored.
						_webView.evaluateJavascript(
								NavigationHandler.createNavigationChangedJavaScript(navigationEnabled),
								null);
					}
				});
			}

		});

	}

	/**
	 * Reports the last value set by content. It is true until content says otherwise.
	 */
	@Override public boolean isViewerNavigationEnabled() {
		return _navigationHandler.isViewerNavigationEnabled();
	}

}
