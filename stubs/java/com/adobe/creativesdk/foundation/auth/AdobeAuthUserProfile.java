// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.auth;

/**
 * The signed-in account.
 */
public class AdobeAuthUserProfile {
    private final String _adobeId;
    private final String _displayName;
    private final String _email;

    public AdobeAuthUserProfile(String adobeId, String displayName, String email) {
        _adobeId = adobeId;
        _displayName = displayName;
        _email = email;
    }

    public String getAdobeID() {
        return _adobeId;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getEmail() {
        return _email;
    }
}
