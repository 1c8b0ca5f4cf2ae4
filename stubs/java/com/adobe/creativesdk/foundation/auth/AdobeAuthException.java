// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.auth;

/**
 * A failed login or logout.
 */
public class AdobeAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdobeAuthException(String message) {
        super(message);
    }
}
