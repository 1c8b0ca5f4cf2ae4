// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services is not served).
package com.google.android.gms.common;

/**
 * Result codes of the Play services availability check.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
