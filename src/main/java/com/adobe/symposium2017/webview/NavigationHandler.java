package com.adobe.symposium2017.webview;

import android.webkit.JavascriptInterface;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

/**
 * Javascript Interface that handles navigation calls from content like toggleNavigationUI
 */

public class NavigationHandler {

	/**
	 * Only one listener at a time. When it is null, content calls only log and update state.
	 */
	private OnNavigationListener _listener;

	/**
	 * Constructs the JavaScript that notifies HTML Content of a navigation change
	 */
	public static String createNavigationChangedJavaScript(boolean navigationEnabled) {
		// For example, true yields "adobeDPS.Gesture.navigationChangedSignal.dispatch(true);". A
		// boolean concatenates as a bare literal, so no quoting is needed.
		return "adobeDPS.Gesture.navigationChangedSignal.dispatch(" + navigationEnabled + ");";
	}

	/**
	 * The content has called the toggleNavigationUI() function. Relay a call to the activity
	 *
	 * @return always true, the content's action is considered handled.
	 */
	@JavascriptInterface
	public boolean toggleNavigationUI() {
		DpsLog.i(DpsLogCategory.WEBVIEW, "Received toggleNavigationUI()");
		if(_listener != null) {
			_listener.onToggleNavigationUI();
		}

		// the event is always considered handled
		return true;
	}

	//----- Navigation

	/**
	 * The content has enabled or disabled the viewer navigation
	 * 
	 * @param enabled
	 *            true or false
	 */
	@JavascriptInterface
	public boolean setViewerNavigationEnabled(boolean enabled) {
		DpsLog.i(DpsLogCategory.WEBVIEW, "Received setViewerNavigationEnabled("+ enabled + ") from JavaScript.");
		// State is stored before notifying, so the listener and later isViewerNavigationEnabled
		// calls see the new value.
		_isViewerNavigationEnabled = enabled;
		if (_listener != null) {
			_listener.onViewerNavigationChange(enabled);
		}
		return true;
	}

	/**
	 * Signaled when javascript asks the viewer to give up the current gesture.
	 * @return always true
	 */
	@JavascriptInterface
	public boolean relinquishCurrentGesture() {
		DpsLog.i(DpsLogCategory.WEBVIEW, "Received relinquishCurrentGesture() from JavaScript.");
		if (_listener != null) {
			_listener.onRelinquishCurrentGesture();
		}
		// the event is always considered handled
		return true;
	}

	/**
	 * The content has inquired whether Viewer Navigation is enabled.
	 *
	 * @return true if viewer navigation is enabled.
	 */
	@JavascriptInterface
	public boolean isViewerNavigationEnabled() {
		return _isViewerNavigationEnabled;
	}

	private String _apiVersion;

	private String _apiRevision;

	/**
	 * Navigation counts as enabled until content disables it.
	 */
	private boolean _isViewerNavigationEnabled = true;

	@JavascriptInterface
	public boolean onSetApiVersion(String apiVersion, String apiRevision) {
		_apiVersion = apiVersion;
		_apiRevision = apiRevision;
		return true;
	}

	/**
	 * Replaces any earlier listener; null detaches it.
	 */
	public void setOnNavigationListener(OnNavigationListener listener) {
		_listener = listener;
	}

	public interface OnNavigationListener {

		void onRelinquishCurrentGesture();

		void onToggleNavigationUI();

		void onViewerNavigationChange(boolean navigationEnabled);

	}

}
