/*
 * Lists the test settings that TestService can toggle. Each constant carries the preference key
 * under which its value is stored.
 */
package com.adobe.symposium2017.placeholder;

enum TestSetting {

    FILL_SCREEN ("EnableArticleFillScreen"),
    SKIP_COLLECTION_BROWSE_PAGE ("SkipCollectionBrowsePage"),
    ENABLE_PEEKABOO_VIEW ("EnablePeekabooView"),
    ENABLE_EXPLICIT_DOWNLOAD ("EnableExplicitDownload"),
    DISABLE_CARD_PREFETCH ("DisableCardPrefetch"),
    ENABLE_EXTENSIBILITY ("EnableExtensibility"),
    ENABLE_PDF_RENDER_TIMER ("EnablePdfRenderTimer"),
    ENABLE_PDF_HYPERLINK_OUTLINER ("EnablePdfHyperlinkOutliner"),
    AUTO_APPLY_UPDATE ("AutoApplyUpdate"),
    ENABLE_ANALYTICS_LOGGING ("EnableAnalyticsLogging"),
    SIMULATE_LOW_MEMORY_CONDITION ("SimulateLowMemoryCondition"),
    SHOW_BROWSE_ENTITY_VERSION ("ShowBrowseEntityVersion"),
    DISABLE_EDGE_AUTH_TOKENS ("DisableEdgeAuthTokens");

    /**
     * This key differs from the constant name that toString returns. TestService matches intent
     * actions against the constant name but reads and writes preferences with this key.
     */
    public final String name;

    TestSetting(String name) {
        this.name = name;
    }

}
