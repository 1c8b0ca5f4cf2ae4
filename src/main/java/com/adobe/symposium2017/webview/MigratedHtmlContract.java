package com.adobe.symposium2017.webview;

/**
 * An IHtmlContract implementation for migrated content; viewer navigation is always enabled.
 */

public class MigratedHtmlContract implements IHtmlContract {

	private final DpsSystemWebView _webView;

	public MigratedHtmlContract(DpsSystemWebView dpsAbstractWebView) {
		this._webView = dpsAbstractWebView;
	}

	/**
	 * Content has no way to disable navigation here, because this class registers no JavaScript
	 * interface.
	 */
	@Override public boolean isViewerNavigationEnabled() {
		return true;
	}

}
