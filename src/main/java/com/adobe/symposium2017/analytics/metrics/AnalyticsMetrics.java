/*
 * Base for the metric groups. Each subclass supplies a key prefix, and values live in a concurrent
 * map under prefix plus key, so "name" in an ArticleMetrics becomes "dps.article.name".
 */
package com.adobe.symposium2017.analytics.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class AnalyticsMetrics {
    protected Map<String, Object> _metrics = new ConcurrentHashMap<>();

    public Object getData(final String key) {
        return _metrics.get(getPrefix() + key);
    }

    public void setData(final String key, final Object object) {
        // A null or whitespace-only string removes the key instead of storing it.
        // ConcurrentHashMap would reject a null value anyway.
        if (object == null || ((object instanceof String) && ((String) object).trim().isEmpty())) {
            _metrics.remove(getPrefix() + key);
        } else {
            _metrics.put(getPrefix() + key, object);
        }
    }

    protected void clearMetrics() {
        _metrics.clear();
    }

    public Map<String, Object> getMapForObject() {
        // Returns the live map, so a caller sees later changes and can modify it.
        return _metrics;
    }

    /**
     * Returns null when "name" is absent or holds a non-String value.
     */
    public String getPageName() {
        Object nameObject = getData("name");
        String pageName = null;
        if (nameObject instanceof String) {
            pageName = (String) nameObject;
        }
        return pageName;
    }

    public abstract String getPrefix();
}
