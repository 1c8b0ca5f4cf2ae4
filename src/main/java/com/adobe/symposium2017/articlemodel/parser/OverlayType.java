package com.adobe.symposium2017.articlemodel.parser;

/**
 * The overlay kinds named in analytics data ("dps.rich.type"); toString gives the reported value.
 */
public enum OverlayType {
    VIDEO("video"),
    HYPERLINK("hyperlink"),
    WEBVIEW("webview"),
    APPLICATION("application");

    private final String _value;

    OverlayType(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value;
    }
}
