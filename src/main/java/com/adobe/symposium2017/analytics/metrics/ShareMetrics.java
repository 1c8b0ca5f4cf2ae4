/*
 * Holds "dps.share." metrics with only the channel of the latest share. A null or empty service
 * name leaves the map empty.
 */
package com.adobe.symposium2017.analytics.metrics;

public class ShareMetrics extends AnalyticsMetrics {
    public void setMetrics(String serviceName) {
        clearMetrics();

        if (serviceName != null && !serviceName.isEmpty()) {
            setData("channel", serviceName);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.share.";
    }
}
