/*
 * Holds "dps.metered." metrics: consumed is set to 1 at construction, and a dwell time is stored
 * as a double when given.
 */
package com.adobe.symposium2017.analytics.metrics;

public class MeteredMetrics extends AnalyticsMetrics {
    public MeteredMetrics() {
        setData("consumed", 1);
    }

    public void setDwellTime(final double time) {
        setData("dwellTime", time);
    }

    @Override
    public String getPrefix() {
        return "dps.metered.";
    }
}
