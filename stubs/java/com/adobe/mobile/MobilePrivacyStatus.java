// Stand-in for the analytics SDK's com.adobe.mobile.MobilePrivacyStatus (the SDK can't be had here).
package com.adobe.mobile;

/**
 * Whether the user lets the app collect analytics data.
 */
public enum MobilePrivacyStatus {
    MOBILE_PRIVACY_STATUS_OPT_IN,
    MOBILE_PRIVACY_STATUS_OPT_OUT,
    MOBILE_PRIVACY_STATUS_UNKNOWN
}
