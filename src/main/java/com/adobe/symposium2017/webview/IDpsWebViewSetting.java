package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.model.ContentElement;

/**
 * {@code IDpsWebViewSetting} is used to provide a web view with the
 * necessary dependencies to be able to initialise itself.
 *
 */
public interface IDpsWebViewSetting
{
    /**
     * Possible types for the web view.
     */
    public enum WebViewType {
        /**
         * Used for an article web view instance
         */
        ARTICLE,
        /**
         * Used for a overlay web view instance
         */
        OVERLAY,
        /**
         * Used for a card web view instance
         */
        CARD,
        /**
         * Used for a dialog web view instance
         */
        DIALOG
    }

    /**
     * Provides the {@link CollectionContext} to use.
     *
     * @return See description.
     */
    public CollectionContext getCollectionContext();

    /**
     * Provides the {@link DynamicContentContext} to use.
     *
     * @return See description.
     */
    public DynamicContentContext getContentContext();

    /**
     * Provides the {@link ContentElement} to use.
     *
     * @return See description.
     */
    public ContentElement getContentElement();

    /**
     * Gets the web view id.
     *  @return the web view id.
     */
    public String getWebViewId();

    /**
     * Check if the web view is migrated version.
     *
     * @return true if migrated version
     */
    public boolean isMigrated();

    /**
     * Checks if the support for user interaction on the {@link android.webkit.WebView}
     * is enabled.
     */
    public boolean userInteractionEnabled();

    /**
     * Checks if HTMl content should be scaled to fit to container.
     *
     * @return true if it should be.
     */
    public boolean scaleContentToFit();

    /**
     * Gets the type of the web view.
     * @return Web view type.
     */
    public WebViewType getWebViewType();

    /**
     * Should rendering be done with a transparent background.
     * @return true if background should be transparent.
     */
    boolean useTransparentBackground();
}
