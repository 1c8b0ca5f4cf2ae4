// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in account and tells the logout observers when it signs out.
 */
public class AdobeAuthManager {
    /** The test account that the login activity signs in. */
    public static final AdobeAuthUserProfile TEST_ACCOUNT =
            new AdobeAuthUserProfile("test-author@example.com", "Test Author", "test-author@example.com");
    /** The access token of the test account. */
    public static final String TEST_ACCESS_TOKEN = "preflight-test-token";

    private static final AdobeAuthManager INSTANCE = new AdobeAuthManager();

    private AdobeAuthUserProfile _profile = null;
    private String _accessToken = null;
    private final List<IAdobeAuthLogoutObserver> _logoutClients = new ArrayList<>();

    public static AdobeAuthManager sharedAuthManager() {
        return INSTANCE;
    }

    public synchronized boolean isAuthenticated() {
        return _profile != null;
    }

    public synchronized AdobeAuthUserProfile getUserProfile() {
        return _profile;
    }

    synchronized String getAccessToken() {
        return _accessToken;
    }

    /** Signs the given account in (called by the login activity). */
    public synchronized void signIn(AdobeAuthUserProfile profile, String accessToken) {
        _profile = profile;
        _accessToken = accessToken;
    }

    /** Signs out and tells the logout observers; an error when no one was signed in. */
    public void logout() {
        final boolean wasSignedIn;
        final List<IAdobeAuthLogoutObserver> clients;
        synchronized (this) {
            wasSignedIn = _profile != null;
            _profile = null;
            _accessToken = null;
            clients = new ArrayList<>(_logoutClients);
        }
        for (IAdobeAuthLogoutObserver client : clients) {
            if (wasSignedIn) {
                client.onSuccess();
            } else {
                client.onError(new AdobeAuthException("Not signed in"));
            }
        }
    }

    public synchronized void registerLogoutClient(IAdobeAuthLogoutObserver client) {
        if (client != null && !_logoutClients.contains(client)) {
            _logoutClients.add(client);
        }
    }

    public synchronized void unregisterLogoutClient(IAdobeAuthLogoutObserver client) {
        _logoutClients.remove(client);
    }
}
