/*
 * Shows the paywall for one content element. postConstruct stores the services, registers the
 * title, author and message views for chrome styling, wires the sign-in button and then hands the
 * element to setContentElement. setContentElement builds a new offers adapter, shows the progress
 * indicator and refreshes the offers on the background executor, then returns to the UI thread to
 * hide the progress and fill the adapter. setContentElement and updateAuthenticationState read the
 * services that postConstruct stores, so postConstruct has to run before them.
 */
package com.adobe.symposium2017.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.auth.NativeAuthenticationFragment;
import com.adobe.symposium2017.auth.WebViewAuthenticationFragment;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import java.io.IOException;

/**
 * The paywall over restricted content: its title and author, the offers that unlock it (fetched
 * from the entitlement service) and, when the project offers sign-in and no one is signed in, a
 * sign-in button. Inflated from R.layout.view_paywall by ViewFactory, which calls postConstruct.
 */
public class PaywallView extends FrameLayout {

	private ContentElement<?> _contentElement = null;
	private EntitlementService _entitlementService = null;
	private AuthenticationModel _authenticationModel = null;
	private ThreadUtils _threadUtils = null;
	private BackgroundExecutor _executor = null;
	private OffersAdapter _offersAdapter = null;
	private ChromeCustomization _chromeCustomization = null;
	private PurchasingService _purchasingService = null;

	public PaywallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives the paywall its services and content, and starts fetching the offers.
	 */
	public void postConstruct(Collection collection, ContentElement<?> content, EntitlementService entitlementService,
							  AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor,
							  SettingsService settingsService, PurchasingService purchasingService, DeviceUtils deviceUtils,
							  ChromeCustomization chromeCustomization) {
		_entitlementService = entitlementService;
		_authenticationModel = authenticationModel;
		_threadUtils = threadUtils;
		_executor = executor;
		_purchasingService = purchasingService;
		_chromeCustomization = chromeCustomization;
		// Registering these views lets the chrome customization apply the paywall style to the
		// title, author and message text.
		_chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE, findViewById(R.id.paywall_title),
				findViewById(R.id.paywall_author), findViewById(R.id.paywall_message));
		findViewById(R.id.paywall_sign_in).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown on the activity that is current when the button is clicked,
				// not on this view's context.
				final Activity activity = MainApplication.getCurrentActivity();
				// The authentication model decides whether the web view dialog or the native
				// dialog is shown.
				if (_authenticationModel.isAuthenticationUsingWebView()) {
					WebViewAuthenticationFragment.showAuthenticationDialog(activity);
				} else {
					NativeAuthenticationFragment.showAuthenticationDialog(activity);
				}
			}
		});
		// With a null collection the title keeps whatever the layout inflated.
		if (collection != null) {
			setTitle(collection.getTitle());
		}
		// This runs last because setContentElement uses the entitlement service and executor
		// stored above.
		setContentElement(content);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.paywall_title)).setText(title);
	}

	/**
	 * A null or empty author hides its line.
	 */
	public void setAuthor(String author) {
		final TextView authorView = (TextView) findViewById(R.id.paywall_author);
		authorView.setText(author);
		authorView.setVisibility(Strings.isNullOrEmpty(author) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the offers of this element: the cached ones at once, then the server's.
	 */
	public void setContentElement(final ContentElement<?> contentElement) {
		// Identity check: handing in the same element again keeps the current adapter and starts
		// no new fetch.
		if (contentElement == null || contentElement == _contentElement) {
			return;
		}
		_contentElement = contentElement;
		_offersAdapter = new OffersAdapter(contentElement, false, _entitlementService, _executor, _chromeCustomization, _purchasingService);
		((OffersRecyclerView) findViewById(R.id.paywall_offers)).setAdapter(_offersAdapter);
		// The indicator stays visible until the background refresh ends, whether or not it
		// succeeds.
		findViewById(R.id.paywall_progress).setVisibility(View.VISIBLE);
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// This may do I/O (it throws IOException), which is why it runs on the
					// background executor and not on the UI thread.
					_entitlementService.refreshOffers(contentElement);
				} catch (IOException e) {
					// A failed refresh is only logged. The UI step below still runs and shows
					// whatever offers the service already holds.
					DpsLog.w(DpsLogCategory.OFFERS, e, "Failed to refresh the offers of %s", contentElement.getId());
				}
				// The view changes below must happen on the UI thread.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.paywall_progress).setVisibility(View.GONE);
						// Drops a late result. If another element was set while this refresh ran,
						// its offers must not land in the newer adapter.
						if (contentElement == _contentElement) {
							// The offers are read back from the service's existing set after the
							// refresh, not taken from a return value.
							_offersAdapter.setOffers(_entitlementService.getExistingOffers(contentElement));
						}
					}
				});
			}
		});
	}

	/**
	 * Shows the sign-in button only when the project offers sign-in and no one is signed in.
	 */
	public void updateAuthenticationState() {
		// Example: with authentication available and no one signed in, the value is true; if
		// either part fails, the button is hidden.
		final boolean canSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
		findViewById(R.id.paywall_sign_in).setVisibility(canSignIn ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fades the paywall out, then hides it.
	 */
	public void hidePaywall() {
		// Fades from fully opaque to fully transparent over 500 ms.
		final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(500L);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// An Animation does not keep its end state unless fillAfter is set, so the view
				// would snap back to opaque. Hiding it here keeps it gone, and clearAnimation
				// drops the finished animation.
				setVisibility(View.GONE);
				clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		startAnimation(fadeOut);
	}

	/**
	 * Public so that the view controller can keep the state across its own save and restore.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
}
