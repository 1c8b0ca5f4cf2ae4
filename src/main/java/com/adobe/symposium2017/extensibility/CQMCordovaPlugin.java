/*
 * Base class for the Cordova plugins here: on initialize it takes the DPS web view context from
 * the hosting web view, so subclasses can reach the collection and activity.
 */
package com.adobe.symposium2017.extensibility;

import android.view.View;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.webview.DpsSystemWebView;
import com.adobe.symposium2017.webview.DpsWebViewContext;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class CQMCordovaPlugin extends CordovaPlugin {

	/**
	 * Stays null when the host view is not a DpsSystemWebView, so subclasses must check it before
	 * use.
	 */
	protected DpsWebViewContext _dpsWebViewContext = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	    View w = webView.getView();
	    if (w instanceof DpsSystemWebView) {
            DpsSystemWebView b = (DpsSystemWebView) w;
            _dpsWebViewContext = b.getDpsWebViewContext();
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN, "Expected CordovaWebView.getView() to return a DpsSystemWebView. Instead it returned %s", w);
        }
	}

}
