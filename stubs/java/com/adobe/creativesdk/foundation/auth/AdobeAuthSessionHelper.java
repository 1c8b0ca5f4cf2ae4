// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows an activity's lifecycle and tells its callback when the login screen's result signs in
 * or fails, and when a logout happens while the activity lives.
 */
public class AdobeAuthSessionHelper {

    public enum AdobeAuthStatus {
        AdobeAuthLoggedIn, AdobeAuthLoggedOut, AdobeAuthLoginAttemptFailed, AdobeAuthLogoutAttemptFailed
    }

    public interface IAdobeAuthStatusCallback {
        void call(AdobeAuthStatus status, AdobeAuthException error);
    }

    private static final List<AdobeAuthSessionHelper> LIVE_HELPERS = new ArrayList<>();

    private final IAdobeAuthStatusCallback _callback;

    public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback) {
        _callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        synchronized (LIVE_HELPERS) {
            LIVE_HELPERS.add(this);
        }
    }

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {
        synchronized (LIVE_HELPERS) {
            LIVE_HELPERS.remove(this);
        }
    }

    /** Any result of the login screen: OK signs in, anything else is a failed attempt. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            _callback.call(AdobeAuthStatus.AdobeAuthLoggedIn, null);
        } else if (resultCode != Activity.RESULT_OK) {
            _callback.call(AdobeAuthStatus.AdobeAuthLoginAttemptFailed, new AdobeAuthException("Login cancelled"));
        }
    }

    static void dispatchLoggedOut() {
        final List<AdobeAuthSessionHelper> helpers;
        synchronized (LIVE_HELPERS) {
            helpers = new ArrayList<>(LIVE_HELPERS);
        }
        for (AdobeAuthSessionHelper helper : helpers) {
            helper._callback.call(AdobeAuthStatus.AdobeAuthLoggedOut, null);
        }
    }
}
