/*
 * Sends the store's referrer broadcast to the app's package and runs the main looper so the
 * manifest's receiver handles it. The test expects exactly one analytics hit, of type "referrer",
 * carrying the broadcast's referrer string unchanged.
 */
package com.adobe.symposium2017.analytics;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.adobe.mobile.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's install-referrer broadcast reaches the manifest's receiver, which hands the referrer
 * to the analytics SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void referrerBroadcastReachesTheAnalyticsSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier hits, such as those from app startup, so the count of one covers only
        // this broadcast.
        Analytics.HITS.clear();
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test&utm_campaign=launch"));
        // Robolectric delivers the broadcast on the main looper, so idling it runs the receiver
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Analytics.HITS.size());
        assertEquals("referrer", Analytics.HITS.get(0).type);
        assertEquals("utm_source=test&utm_campaign=launch", Analytics.HITS.get(0).contextData.get("referrer"));
    }
}
