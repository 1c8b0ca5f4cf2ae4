// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.auth;

import android.content.Intent;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthSignInActivity;

/**
 * Starts the login screen and signs out.
 */
public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager INSTANCE = new AdobeUXAuthManager();

    public static AdobeUXAuthManager getSharedAuthManager() {
        return INSTANCE;
    }

    public boolean isAuthenticated() {
        return AdobeAuthManager.sharedAuthManager().isAuthenticated();
    }

    public AdobeAuthUserProfile getUserProfile() {
        return AdobeAuthManager.sharedAuthManager().getUserProfile();
    }

    /** Starts the login screen for a result with the launcher's request code. */
    public void login(AdobeAuthSessionLauncher launcher) {
        launcher._activity.startActivityForResult(new Intent(launcher._activity, AdobeAuthSignInActivity.class), launcher._requestCode);
    }

    public void logout() {
        AdobeAuthManager.sharedAuthManager().logout();
        AdobeAuthSessionHelper.dispatchLoggedOut();
    }
}
