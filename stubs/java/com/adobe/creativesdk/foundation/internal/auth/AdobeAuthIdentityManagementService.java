// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.internal.auth;

/**
 * Gives out the signed-in account's access token.
 */
public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService INSTANCE = new AdobeAuthIdentityManagementService();

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return INSTANCE;
    }

    /** The token, or null when no one is signed in. */
    public String getAccessToken() {
        return AdobeAuthManager.sharedAuthManager().getAccessToken();
    }
}
