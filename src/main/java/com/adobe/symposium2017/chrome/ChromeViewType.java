/*
 * Lists the style keys a theme may use, each constant carrying the key text that toString returns.
 */
package com.adobe.symposium2017.chrome;

/**
 * An enum used to constrain properly formatted style keys of a theme.
 */
public enum ChromeViewType {

    APP_STYLE("app"),
    NAVIGATION_BAR_STYLE("navigationBar"),
    ARTICLE("article"),
    STATUS_BAR_STYLE("statusBar"),
    SEARCH("search"),
    TOAST_STYLE("toast"),
    ACCOUNT("account"),
    SIGN_IN("signin"),
    PAYWALL_STYLE("paywall"),
    APP_MENU_STYLE("appMenu"),
    LOADING_STYLE("loading"),
    UPDATE_PILL_STYLE("updateAvailableButton"),
    SETTINGS("settings");

    private final String text;

    ChromeViewType(final String text) {
        this.text = text;
    }

    /**
     * Returns the key text rather than the constant name, e.g. UPDATE_PILL_STYLE gives
     * "updateAvailableButton".
     */
    @Override
    public String toString() {
        return text;
    }
}
