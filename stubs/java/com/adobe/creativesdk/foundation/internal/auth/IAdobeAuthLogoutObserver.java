// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

/**
 * Told when a logout ends.
 */
public interface IAdobeAuthLogoutObserver {
    void onSuccess();

    void onError(AdobeAuthException authError);
}
