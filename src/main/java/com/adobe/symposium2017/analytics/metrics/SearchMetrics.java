/*
 * Holds "dps.search." metrics for a search: the term, the result count and the position the user
 * picked. The page name is derived from the term.
 */
package com.adobe.symposium2017.analytics.metrics;

public class SearchMetrics extends AnalyticsMetrics {
    public void setSearchTerm(final String term) {
        setData("term", term);
    }

    public String getSearchTerm() {
        final Object term = getData("term");
        // Converts whatever was stored with toString, and returns null when no term is set.
        return (term != null) ? term.toString() : null;
    }

    public void setSearchResultCount(int resultsCount) {
        // A negative count removes the key; zero is kept as a real count.
        if (resultsCount < 0) {
            setData("resultCount", null);
        } else {
            setData("resultCount", resultsCount);
        }
    }

    public void setSearchPosition(int searchPosition) {
        // A negative position removes the key, the same as resetSearchPosition.
        if (searchPosition < 0) {
            setData("position", null);
        } else {
            setData("position", searchPosition);
        }
    }

    public void resetSearchPosition() {
        setData("position", null);
    }

    public void resetSearchResultCount() {
        setData("resultCount", null);
    }

    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }

    @Override
    public String getPageName() {
        // With no term set this gives "Search Collection for null".
        return "Search Collection for " + this.getSearchTerm();
    }

    @Override
    public String getPrefix() {
        return "dps.search.";
    }
}
