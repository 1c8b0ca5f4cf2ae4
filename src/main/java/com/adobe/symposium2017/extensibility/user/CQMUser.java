/*
 * Cordova plugin that exposes the user's sign-in state to web content and lets it start sign-in,
 * sign-out and token changes. `execute` dispatches on the action string, and each branch answers
 * through its `callbackContext` with a success payload or a numeric error code. `watchUserInfo`
 * keeps one long-lived callback open. The handler that `initialize` registers on the entitlement
 * service's change signal pushes updates to that callback and also completes a pending `signOut`
 * call. `onDestroy` unregisters the handler, and the injected fields must be set in the
 * constructor before `initialize` or `execute` use them.
 */
package com.adobe.symposium2017.extensibility.user;

import android.app.Activity;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.auth.AuthenticationProvider;
import com.adobe.symposium2017.auth.NativeAuthenticationFragment;
import com.adobe.symposium2017.auth.WebViewAuthenticationFragment;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementException;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;
import com.adobe.symposium2017.extensibility.RateLimiter;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Cordova plugin implementation for User related functionality.
 */
public class CQMUser extends CQMCordovaPlugin
{
    /**
     * Codes passed as plain ints to `callbackContext.error`, which is all the JavaScript caller
     * receives to tell failures apart.
     */
    private static final int INVALID_ARGUMENT_ERROR = 10;
    private static final int AUTHENTICATION_SUPPORT_ERROR = 11;
    private static final int INVALID_AUTHENTICATION_STATE = 12;
    private static final int UNKNOWN_ERROR = 0;
    private static final int NETWORK_ERROR = 41;
    private static final int QUOTA_EXCEEDED_ERROR = 42;
    private static final int UNAUTHORIZED = 43;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    NetworkUtils _networkUtils;

    /**
     * Only the most recent `watchUserInfo` callback is kept, so a new watch call replaces the
     * previous watcher; while it is null, change updates are dropped.
     */
    private CallbackContext _watchCallbackContext;
    /**
     * The two actions get separate limiters, so `setAuthToken` calls do not use up the
     * `refreshSignIn` quota; when `isLimited()` returns true the action fails with
     * `QUOTA_EXCEEDED_ERROR`.
     */
    private RateLimiter _setAuthTokenLimiter = new RateLimiter(10, 60);
    private RateLimiter _refreshSignInLimiter = new RateLimiter(10, 60);
    /**
     * Non-null while a sign-out is pending; it rejects an overlapping `signOut` and is completed
     * and cleared by the change handler.
     */
    private CallbackContext _signOutCallbackContext = null;

    public CQMUser()
    {
        super();
        // Fills the injected fields immediately, since `initialize` and `execute` dereference them
        // without null checks.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
        // Registered after `super.initialize`; the same handler instance is removed in
        // `onDestroy`.
        _entitlementService.getChangedSignal().add(_authenticationChangedHandler);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        boolean handled = true;

        if ("getUserInfo".equals(action))
        {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "getUserInfo is called");

            JSONObject userInfo = new JSONObject();

            // The token is included only when authenticated; otherwise the object carries just
            // `isAuthenticated` false, unlike the change handler, which also sends an empty token.
            if (_entitlementService.isAuthenticated())
            {
                userInfo.put("isAuthenticated", true);
                userInfo.put("authToken", _entitlementService.getAssociatedToken());
            }
            else
            {
                userInfo.put("isAuthenticated", false);
            }

            callbackContext.success(userInfo);
        }
        else if ("watchUserInfo".equals(action))
        {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "watchUserInfo is called");

            //save callbackContext for watcher
            this._watchCallbackContext = callbackContext;
            // `NO_RESULT` with keep-callback leaves the JavaScript callback open, so the change
            // handler can later send OK results through it.
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        else if ("launchSignInUX".equals(action))
        {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "launchSignInUX is called");

            // The online check comes first, so an offline call gets `NETWORK_ERROR` even when the
            // user is already signed in.
            if (_networkUtils.isOnline())
            {
                if (!_authenticationModel.isSignedIn())
                {
                    Activity activity = MainApplication.getCurrentActivity();
                    if (_entitlementService.isAuthenticationUsingWebView())
                    {
                        WebViewAuthenticationFragment.showAuthenticationDialog(activity);
                    }
                    else
                    {
                        NativeAuthenticationFragment.showAuthenticationDialog(activity);
                    }

                    // Success means only that the dialog was shown; whether sign-in succeeded
                    // reaches the page later through the watch callback.
                    callbackContext.success();
                }
                else
                {
                    callbackContext.error(INVALID_AUTHENTICATION_STATE);
                }
            }
            else
            {
                callbackContext.error(NETWORK_ERROR);
            }
        }
        else if ("signOut".equals(action))
        {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "signOut is called");

            // For example, two `signOut` calls in a row: the second gets
            // `INVALID_AUTHENTICATION_STATE` until the handler sees `isAuthenticated` become false
            // and clears the pending context.
            if (!_authenticationModel.isSignedIn() || _signOutCallbackContext != null)
            {
                callbackContext.error(INVALID_AUTHENTICATION_STATE);
            }
            else
            {
                // Stored before calling `signOut()`, so a change signal dispatched during that
                // call already finds the context to complete.
                _signOutCallbackContext = callbackContext;
                _authenticationModel.signOut();
            }
        }
        else if ("refreshSignIn".equals(action))
        {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "refreshSignIn is called");

            if (_networkUtils.isOnline())
            {
                try
                {
                    // The limiter is consulted only when online, after the network check has
                    // passed.
                    if (!_refreshSignInLimiter.isLimited())
                    {
                        _entitlementService.refreshAuthToken();
                        callbackContext.success();
                    }
                    else
                    {
                        callbackContext.error(QUOTA_EXCEEDED_ERROR);
                    }
                }
                catch (IOException io)
                {
                    callbackContext.error(NETWORK_ERROR);
                }
            }
            else
            {
                callbackContext.error(NETWORK_ERROR);
            }
        }
        else if ("setAuthToken".equals(action))
        {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "setAuthToken is called");

            // `getString(0)` throws `JSONException` when no argument is present, and that
            // exception propagates out of `execute`.
            String authToken = args.getString(0);
            if (Strings.isNullOrEmpty(authToken))
            {
                callbackContext.error(INVALID_ARGUMENT_ERROR);
            }
            else
            {
                // Checks run in a fixed order: empty token, then offline, then quota, and only
                // then the authentication call.
                if (!_networkUtils.isOnline())
                {
                    callbackContext.error(NETWORK_ERROR);
                }
                else
                {
                    if (_setAuthTokenLimiter.isLimited())
                    {
                        callbackContext.error(QUOTA_EXCEEDED_ERROR);
                    }
                    else
                    {
                        try
                        {
                            _entitlementService.authenticateWithToken(authToken);
                            callbackContext.success();
                        }
                        catch (IOException io)
                        {
                            callbackContext.error(NETWORK_ERROR);
                        }
                        catch (EntitlementException entEx)
                        {
                            // Maps entitlement failures to plugin codes; for example,
                            // `ViewerExceptionCode.BAD_RESPONSE` becomes
                            // `AUTHENTICATION_SUPPORT_ERROR` (11) and `NETWORK_UNAVAILABLE`
                            // becomes `NETWORK_ERROR` (41).
                            if (entEx.getErrorCode() == ViewerExceptionCode.UNAUTHORIZED)
                            {
                                callbackContext.error(UNAUTHORIZED);
                            }
                            else if (entEx.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE)
                            {
                                callbackContext.error(AUTHENTICATION_SUPPORT_ERROR);
                            }
                            else if (entEx.getErrorCode() == ViewerExceptionCode.UNKNOWN_ERROR)
                            {
                                callbackContext.error(UNKNOWN_ERROR);
                            }
                            else if (entEx.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)
                            {
                                callbackContext.error(NETWORK_ERROR);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.PLUGIN_USER, "Unsupported method: %s", action);
            // Returning false tells Cordova that this plugin did not handle the action.
            handled = false;
        }

        return handled;
    }

    /**
     * Kept in a final field so `onDestroy` removes exactly the instance that `initialize` added.
     */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler =
    new Signal.Handler<PropertyChange<AuthenticationProvider>>()
    {

        @Override public void onDispatch(PropertyChange<AuthenticationProvider> change)
        {
            try
            {
                JSONObject info = new JSONObject();
                boolean hasUpdate = false;

                // Only the "isAuthenticated" and "authTokenChanged" property names produce an
                // update; any other change leaves `hasUpdate` false and sends nothing.
                if (change.getPropertyName().equals("isAuthenticated"))
                {
                    // The cast assumes this property's new value is a `Boolean`.
                    boolean isAuthenticated = (Boolean) change.getNewValue();
                    if (isAuthenticated)
                    {
                        // In this branch isAuthenticated is sent as a JSON boolean.
                        // The authTokenChanged branch sends a boolean.
                        info.put("isAuthenticated", true);
                        info.put("authToken", _entitlementService.getAssociatedToken());
                    }
                    else
                    {
                        info.put("isAuthenticated", false);
                        // An empty token is sent on sign-out, so watchers receive both keys in
                        // every update.
                        info.put("authToken", "");

                        // Any transition to unauthenticated completes a pending `signOut`, whether
                        // or not that call caused the transition.
                        if (_signOutCallbackContext != null)
                        {
                            _signOutCallbackContext.success();
                            _signOutCallbackContext = null;
                        }

                    }
                    hasUpdate = true;
                }
                else if (change.getPropertyName().equals("authTokenChanged"))
                {
                    // The current state is read from the service, while the token comes from the
                    // change itself.
                    info.put("isAuthenticated", _entitlementService.isAuthenticated());
                    info.put("authToken", change.getNewValue());
                    hasUpdate = true;
                }

                if (hasUpdate)
                {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, info);
                    result.setKeepCallback(true);
                    // With no watcher registered, the built result is discarded.
                    if (_watchCallbackContext != null)
                    {
                        _watchCallbackContext.sendPluginResult(result);
                    }
                }

            }
            catch (JSONException e)
            {
                // A failed put only logs a warning; that update is not sent.
                DpsLog.w(DpsLogCategory.PLUGIN_USER, "JSONObject.put failed");
            }
        }
    };

    @Override public void onDestroy()
    {
        // Unregistering stops the entitlement signal from dispatching to this destroyed plugin.
        _entitlementService.getChangedSignal().remove(_authenticationChangedHandler);
    }

}
