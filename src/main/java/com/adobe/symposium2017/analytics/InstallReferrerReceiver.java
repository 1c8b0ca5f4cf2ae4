/*
 * Receives the install-referrer broadcast, logs its arrival under the acquisition-tracking
 * category, then forwards the context and intent unchanged to Adobe Mobile's
 * Analytics.processReferrer.
 */
package com.adobe.symposium2017.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

/**
 * Passes the install referrer broadcast on to Adobe Mobile analytics.
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        DpsLog.i(DpsLogCategory.ACQUISITION_TRACKING, "Install Referrer received.");
        // Logging comes first, so the arrival is recorded even if this call throws.
        Analytics.processReferrer(context, intent);
    }
}
