package com.adobe.symposium2017.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.chrome.ChromeAlertDialog;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeTextView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.web.WebViewUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment
{
	/**
	 * Null until onCreateView assigns it; finishAuthentication hides it.
	 */
	protected WebView _webViewAuth = null;
	private ChromeTextView _closeButton = null;
	private LinearLayout _view = null;
	/**
	 * Navigation bar style read once when the fragment is built; it may be null, and it themes
	 * both the background and the error alert.
	 */
	private ChromeStyleDescriptor _ccsd = null;

	@Inject EntitlementService _entitlementService;
	@Inject AnalyticsTracker _analyticsTracker;
	@Inject DeviceUtils _deviceUtils;
	@Inject WebViewUtils _webViewUtils;
	@Inject BackgroundExecutor _executor;
	@Inject HttpUtils _httpUtils;
	@Inject ChromeCustomization _chromeCustomization;
	@Inject FontUtils _fontUtils;

	public WebViewAuthenticationFragment()
	{
		super();

		// Must come before the style lookup below, because _chromeCustomization stays null until
		// injection fills it.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
		
		_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
	    _view = (LinearLayout)inflater.inflate(R.layout.view_authentication_web_view, container);

	    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);

	    // Use the navigation bar style for the background
		if(_ccsd != null) {
			// Colour and opacity are each applied only when the style sets them.
			if (_ccsd.backgroundColor != null) {
				_view.setBackgroundColor(_ccsd.backgroundColor);
			}
			if (_ccsd.backgroundOpacity != null) {
				_view.setAlpha(_ccsd.backgroundOpacity);
			}
	    }

	    _webViewAuth = (WebView)_view.findViewById(R.id.authentication_view);
	    _webViewUtils.applyViewerConfig(_webViewAuth);
		_webViewAuth.setWebViewClient(new WebViewClient()
	    {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
				boolean result = true;

	            if (url.contains("aemm://auth"))
				{
					result = false;
					finishAuthentication(url);
	            }
	            else
	            {
					view.loadUrl(url);
	            }

		        return result;
	        }

		    // This and the two error handlers below only call the base behaviour; failures show
		    // inside the page and the dialog stays open.
		    @Override
		    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		    {
			    super.onReceivedError(view, request, error);
		    }

		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		    {
			    super.onReceivedError(view, errorCode, description, failingUrl);
		    }

		    @Override
		    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
		    {
			    super.onReceivedHttpError(view, request, errorResponse);
		    }
	    });
		_webViewAuth.loadUrl(buildAuthenticationUrl());

		_closeButton = (ChromeTextView)_view.findViewById(R.id.auth_close);
		_closeButton.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            // Dismissing while allowing state loss avoids an exception if the activity has
	            // already saved its state.
	            dismissAllowingStateLoss();
	        }
	    });

		// Theme Close button
		_chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _closeButton);
		final ChromeStyleDescriptor nav_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
		// The close button takes the navigation bar colour only when one is set; otherwise the
		// layout's default stays.
		if (nav_ccsd != null && nav_ccsd.backgroundColor != null) {
			_closeButton.setBackgroundColor(nav_ccsd.backgroundColor);
		}

		// Theme status bar
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final ChromeStyleDescriptor status_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
			if (status_ccsd != null && status_ccsd.backgroundColor != null) {
				getDialog().getWindow().setStatusBarColor(status_ccsd.backgroundColor);
			}
		}

	    return _view;
    }

	@Override
	public void onDetach()
	{
		super.onDetach();

		Activity activity = getActivity();
		// Only a CollectionActivity host gets its HUD state reset; any other host gets nothing
		// extra.
		if(activity instanceof CollectionActivity)
		{
			((CollectionActivity)activity).getHudViewController().resetState();
		}
	}

	/**
	 * An empty or missing errorCode means success and is only logged. For example,
	 * errorCode=user_cancelled is logged at info level with no alert. errorCode=error shows the
	 * alert and is logged as an error. Any other code, such as timeout, shows the alert and is
	 * logged as an unknown error. Every path then dismisses the dialog and starts the refresh.
	 */
	private void finishAuthentication(String callbackUrl)
    {
	    _webViewAuth.setVisibility(View.INVISIBLE);

		final Uri uri = Uri.parse(callbackUrl);
	    final String errorCode = uri.getQueryParameter("errorCode");
	    final String requestId = uri.getQueryParameter("requestId");

	    if (Strings.isNullOrEmpty(errorCode)) {
		    DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
	    } else {
		    final String errorMessage = uri.getQueryParameter("errorMessage");
		    if ("user_cancelled".equals(errorCode)) {
			    DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
		    } else {
			    // The alert is attached to the application's current activity, not this
			    // fragment's, because the dialog is dismissed right after.
			    new ChromeAlertDialog(MainApplication.getCurrentActivity(), _ccsd, _fontUtils)
					    .setMessage(R.string.authenticationWebError)
					    .setPositiveButton(R.string.alert_ok, null)
					    .show();

			    if ("error".equals(errorCode)) {
				    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
			    } else {
				    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
			    }
		    }
	    }

        dismissAllowingStateLoss();

        // This runs on cancel and on error too. Non-entitlements are cleared before the refresh.
        // An IOException is only logged, and the cleared state is not restored.
        _executor.execute(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	            _entitlementService.clearNonEntitlements();
	            try
	            {
	                _entitlementService.refreshProjectInfo();
	            }
	            catch (IOException e)
	            {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
				}
	        }
	    });
    }

	protected String buildAuthenticationUrl()
	{
		Map<String, String> vars = new HashMap<>();

		vars.put("uuid", _analyticsTracker.getDeviceId());
		vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
		vars.put("bundleId", _entitlementService.getBundleId());
		// The redirect value carries its own query template naming the three fields that
		// finishAuthentication reads back from the callback.
		vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");

		return _httpUtils.expandTemplates(_entitlementService.getWebAuthenticationBaseURL(), vars);
	}

	public static void showAuthenticationDialog(Activity activity)
	{
		// A null activity, or a missing fragment manager, means nothing is shown.
		final FragmentManager fragmentManager = (activity == null) ? null : activity.getFragmentManager();
		if(fragmentManager != null)
		{
			final Fragment existingFragment = fragmentManager.findFragmentByTag("WebViewAuthenticationFragment");
			if (existingFragment == null)
			{
				final WebViewAuthenticationFragment authenticationFragment = new WebViewAuthenticationFragment();
				authenticationFragment.show(fragmentManager, "WebViewAuthenticationFragment");
				// Running the pending transaction at once registers the tag now, so a quick second
				// call finds it and adds no duplicate dialog.
				fragmentManager.executePendingTransactions();
			}
		}
	}
}
