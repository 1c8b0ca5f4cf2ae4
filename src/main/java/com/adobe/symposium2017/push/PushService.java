/*
 * Manages the device's push registration as a singleton. Unless preview mode is on or push is
 * disabled, it listens for connectivity changes and for a local "PushRegistrationComplete"
 * broadcast. setUserPushOptIn is the central switch: opting in starts RegistrationIntentService
 * through registerAppWithGcm, and opting out stops that service and clears the token. The intent
 * service then calls setGcmToken and registerAppWithRps, which posts device details to the
 * publication's push endpoint, and broadcasts when it is done. On that broadcast the receiver
 * either drops the network handler or clears _isInitialized so that the next reconnect retries.
 */
package com.adobe.symposium2017.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Enables the registration of the application with GCM and the reader push services (RPS).
 */
@Singleton
public class PushService {
    @Inject
    SettingsService _settingsService;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    HttpUtils _httpUtils;

    /**
     * Guards registerReceiver so that the receiver is added to LocalBroadcastManager at most once.
     */
    private boolean _isReceiverRegistered = false;
    /**
     * True while a registration has been started or has completed. compareAndSet in
     * registerAppWithGcm lets only one caller start the service, and each failure path resets the
     * flag so a later opt-in or reconnect can retry.
     */
    private final AtomicBoolean _isInitialized = new AtomicBoolean(false);
    private String _pushToken = null;

    /**
     * Null until isPlayServicesAvailable first runs; after that it caches the check result for the
     * life of this object.
     */
    AtomicBoolean _isPlayServiceAvailable = null;
    /**
     * Tri-state value: null means the preference has not been read yet, which isUserOptedIn uses
     * to load it lazily.
     */
    private Boolean _isUserOptedIn = null;

    /**
     * The handler used for network changed updates.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            NetworkInfo oldValue = (NetworkInfo) data.getOldValue();
            NetworkInfo newValue = (NetworkInfo) data.getNewValue();

            // Fires only on a transition into the connected state. For example, old null or
            // disconnected and new connected triggers it, while connected-to-connected or any
            // change to disconnected is ignored.
            if ((oldValue == null || !oldValue.isConnected()) && (newValue != null && newValue.isConnected())) {
                DpsLog.d(DpsLogCategory.PUSH, "We're back online. Attempt to register with GCM.");
                // Re-applies the stored preference. If opt-in is unchanged and registration is not
                // initialized, setUserPushOptIn takes its second branch and retries registration.
                PushService.this.setUserPushOptIn(PushService.this._preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
            }
        }
    };

    /**
     * The receiver notified when the push registration has completed.
     */
    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean sentToken = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean("pushTokenSentToServer", false);
            if (sentToken) {
                DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use gcm...");
                // Once the token has reached the server, reconnects no longer need to retry, so
                // the network handler is removed.
                PushService.this._networkUtils.getNetworkChangedSignal().remove(PushService.this._networkChangedHandler);
            } else {
                // Clearing the flag lets the network handler or a later setUserPushOptIn call
                // start registration again.
                PushService.this._isInitialized.set(false);
                DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.");
            }
        }
    };

    @Inject
    public PushService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // In preview mode, or with push disabled, neither the receiver nor the network handler is
        // attached, so reconnects never trigger registration.
        if (_settingsService.isPreview() || !_settingsService.isPushEnabled()) {
            return;
        }

        this.registerReceiver();
        this._networkUtils.getNetworkChangedSignal().add(this._networkChangedHandler);
    }

    private void registerAppWithGcm() {
        // Only the caller that flips the flag from false to true starts the service; concurrent or
        // repeated calls return without doing anything.
        if (_isInitialized.compareAndSet(false, true)) {
            if (isPlayServicesAvailable()) {
                Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            } else {
                // Play services are missing, so the flag is released. Because the availability
                // result is cached, later attempts also stop here.
                _isInitialized.set(false);
            }
        }
    }

    private void registerReceiver() {
        if (!_isReceiverRegistered) {
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).registerReceiver(_registrationBroadcastReceiver,
                    new IntentFilter("PushRegistrationComplete"));
            _isReceiverRegistered = true;
        }
    }

    public boolean isPlayServicesAvailable() {
        if (_isPlayServiceAvailable == null) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            // On failure, a user-resolvable error shows the Play services dialog if an activity is
            // in front, and otherwise an error is logged. In both cases false is cached, so later
            // calls return it without checking again.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity != null) {
                        apiAvailability.getErrorDialog(currentActivity, resultCode, 9000).show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }

                _isPlayServiceAvailable = new AtomicBoolean(false);
            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }

        return (_isPlayServiceAvailable.get());
    }

    public synchronized boolean isUserOptedIn() {
        if (_isUserOptedIn == null) {
            // The stored preference is read only here. setUserPushOptIn then sets the cached value
            // and starts or stops registration as a side effect.
            setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
        }

        return _isUserOptedIn;
    }

    public synchronized void setUserPushOptIn(Boolean userOptIn) {
        if (userOptIn == null) {
            // A null argument falls back to the app settings: the user counts as opted in only
            // when preview mode is off and push is enabled.
            userOptIn = (!_settingsService.isPreview() && _settingsService.isPushEnabled());
        }
        // If the opt-in value changes, opt out or register with GCM accordingly.
        // Else if the user is opted in but push is not initialized, register with GCM.
        if (_isUserOptedIn == null || _isUserOptedIn.booleanValue() != userOptIn) {
            // The value is updated before the side effects, so isUserOptedIn reflects it even if
            // registration does not start.
            _isUserOptedIn = userOptIn;

            if (!userOptIn) {
                userOptedOut();
            } else {
                this.registerAppWithGcm();
            }
        } else if (_isUserOptedIn && !_isInitialized.get()) {
            this.registerAppWithGcm();
        }
    }

    public void setGcmToken(String token) {
        // The token is also forwarded to analytics, so passing null, as userOptedOut does, clears
        // both.
        _pushToken = token;
        _analyticsTracker.setPushIdentifier(token);
    }

    public String getGcmToken() {
        return _pushToken;
    }

    private void userOptedOut() {
        Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        MainApplication.getAppContext().stopService(intent);
        setGcmToken(null);
        // Reset last so that a later opt-in can start registration anew.
        _isInitialized.set(false);
    }

    // Registers this device at RPS.
    public synchronized boolean registerAppWithRps(String token, String senderId) {
        // Starts true and becomes false on any non-success response or exception; a missing
        // endpoint returns false before any request is made.
        boolean status = true;
        // The endpoint is read from the current publication; the cast assumes getCurrent returns a
        // Publication.
        String rpsEndpoint = ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref();
        if (rpsEndpoint == null || rpsEndpoint.isEmpty()) {
            DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: Missing RPS endpoint!");
            return false;
        }

        ResponseBody responseBody = null;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("deviceToken", token);
            formBuilder.add("deviceSegment", _settingsService.getSegmentName());
            formBuilder.add("deviceDimension", getScreenDimension());

            // userEntitlementId is set to a random GUID.
            formBuilder.add("userEntitlementId", UUID.randomUUID().toString());
            formBuilder.add("applicationVersion", MainApplication.getViewerVersion());
            formBuilder.add("osVersion", Build.VERSION.RELEASE);
            formBuilder.add("androidProjectNumber", senderId);
            formBuilder.add("androidModelNumber", Build.MODEL);

            // ANDROID_ID may be null, in which case the field is left out of the form rather than
            // sent empty.
            String aid = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aid != null) {
                formBuilder.add("androidId", aid);
            }

            Request.Builder requestBuilder = _httpUtils.createRequestBuilder()
                    .url(rpsEndpoint)
                    .post(formBuilder.build());

            Request request = requestBuilder.build();
            String projectId = _settingsService.getProjectId();
            // Rebuilds the request only to add the tenant and client headers; the URL and form
            // body carry over from the first build.
            request = request.newBuilder().addHeader("x-tenant-id", projectId).addHeader("x-notification-client-id", "pb").build();

            // execute is synchronous and blocks the calling thread. Together with the synchronized
            // method, this makes concurrent registrations run one after another.
            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            responseBody = response.body();
            if (!response.isSuccessful()) {
                DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: " + responseBody.string());
                status = false;
            }
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: ", e);
            status = false;
        } finally {
            // The body is closed on every path, including after it has been read for the error
            // log.
            if (responseBody != null) {
                responseBody.close();
            }
        }

        return status;
    }

    private String getScreenDimension() {
        Point point = new Point();
        // This needs a current activity. If there is none, this line throws, and
        // registerAppWithRps catches that and reports failure.
        Display display = MainApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        display.getSize(point);

        String result;
        // The longer side always comes first, so orientation does not change the value: a 1080 by
        // 1920 portrait screen and its landscape form both give "1920x1080".
        if (point.x > point.y) {
            result = Integer.toString(point.x) + "x" + Integer.toString(point.y);
        } else {
            result = Integer.toString(point.y) + "x" + Integer.toString(point.x);
        }

        return (result);
    }
}
