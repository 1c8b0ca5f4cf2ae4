// Stand-in for the analytics SDK's com.adobe.mobile.Visitor (the SDK can't be had here).
package com.adobe.mobile;

/**
 * Visitor identity of the analytics stand-in.
 */
public final class Visitor {

    private Visitor() {
    }

    /**
     * The marketing cloud id, made once and kept; null before Config.setContext.
     */
    public static String getMarketingCloudId() {
        return Config.getOrCreateId("marketingCloudId");
    }
}
