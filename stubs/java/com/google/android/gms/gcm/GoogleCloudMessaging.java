// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is not served).
package com.google.android.gms.gcm;

/**
 * Constants of cloud messaging.
 */
public class GoogleCloudMessaging {

    /** Scope of the instance id tokens that cloud messaging accepts. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
