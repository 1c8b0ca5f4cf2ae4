/*
 * Holds the app's chrome theme and answers styling questions from it. initStyles reads
 * appTheme-manifest.json from the assets through ChromeParser and stores the result with
 * initWithTheme. Until a theme is stored, lookups fall back: no style, DEFAULT HUD visibility,
 * pinch zoom enabled, and drawer and sign-in shown. getStyleDescriptorFor maps a view type to a
 * named style and, on first use, fills that style's unset fields from parent styles through
 * resolveStyle, changing the shared descriptor in place. The register and drawable helpers apply
 * the resulting style.
 */
package com.adobe.symposium2017.chrome;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.FontUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ChromeCustomization {
    /**
     * Null until a theme is set; every getter treats null as no customization.
     */
    private ChromeThemeDescriptor _currentThemeDescriptor = null;
    /**
     * Filled lazily by getHudVisibility and cleared by initWithTheme, so a new theme is read
     * again.
     */
    private HudVisibility _currentPhoneHudVisibility = null;
    private HudVisibility _currentTabletHudVisibility = null;

    /**
     * Each parseValue is the key looked up in a per-type pinchZoom map in the theme.
     */
    public enum PinchZoomArticleType {
        RASTER("raster"),
        PDF("pdf"),
        HTML("html"),
        UNKNOWN("unknown");
        public final String parseValue;

        private PinchZoomArticleType(final String text)
        {
            this.parseValue = text;
        }

        @Override
        public String toString()
        {
            return parseValue;
        }
    }

    public enum HudVisibility {
        ALWAYS_ON("always-on"),
        ALWAYS_OFF("always-off"),
        STATUS_BAR_ONLY("status-bar-only"),
        DEFAULT("default");

        public final String parseValue;

        private HudVisibility(final String text) {
            this.parseValue = text;
        }

        @Override
        public String toString() {
            return parseValue;
        }

        /**
         * Uses equals against each parseValue, so matching is case-sensitive and "Always-On" is
         * not recognized. A null argument never matches and ends in the fallback below.
         */
        public static HudVisibility parse(final String parseValue) {
            for (HudVisibility visibility : HudVisibility.values()) {
                if (visibility.parseValue.equals(parseValue)) {
                    return visibility;
                }
            }

            // Invalid values are not rejected; fall back to the DEFAULT value instead.
            DpsLog.d(DpsLogCategory.PARSING, "Found invalid HudVisibility value: %s", parseValue);
            return HudVisibility.DEFAULT;
        }
    }

    @Inject
    FontUtils _fontUtils;

    @Inject
    ChromeParser _chromeParser;

    @Inject
    public ChromeCustomization() { }

    /**
     * Reads the theme synchronously. Jackson's parse errors are IOExceptions, so malformed JSON
     * takes the same log-only path as a missing file, and any previously set theme stays in place.
     */
    public void initStyles() {
        try {
            ChromeThemeDescriptor theme = _chromeParser.parseThemeFile(MainApplication.getApplication().getAppContext().getAssets().open("appTheme-manifest.json"));
            initWithTheme(theme);
        } catch (IOException e) {
            DpsLog.i(DpsLogCategory.CHROME_CUSTOMIZATION, "Could not read %s from disk, app will not be customized", "appTheme-manifest.json");
        }
    }

    /**
     * Package-private so a theme can be set directly. It clears the HUD values because they were
     * derived from the previous theme.
     */
    void initWithTheme(ChromeThemeDescriptor theme) {
        _currentThemeDescriptor = theme;
        // reset hud visibility in case this theme changes it
        _currentPhoneHudVisibility = null;
        _currentTabletHudVisibility = null;
    }

    /**
     * Returns null when the theme, its styles or its views are missing. APP_STYLE, or a view with
     * no entry in "defaultStyles", gets the app style directly. A view whose named style is absent
     * from styles also gets the app style, unresolved. Otherwise the view's own style is resolved
     * once: SEARCH first inherits from the navigation bar style, SIGN_IN from the settings style,
     * then every view inherits from the app style. isResolved stops later calls from repeating
     * this.
     */
    public ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType view) {
        ChromeStyleDescriptor style = null;
        if (_currentThemeDescriptor != null && _currentThemeDescriptor.styles != null && _currentThemeDescriptor.views != null) {
            Map<String, ChromeStyleDescriptor> customStyles = _currentThemeDescriptor.styles;
            // Keys of "defaultStyles" are ChromeViewType.toString() values and its values are
            // style names from styles.
            Map<String, String> defaultViewStyle = _currentThemeDescriptor.views.get("defaultStyles");

            // First, try to get the specific style for the given view type.
            String styleName = defaultViewStyle.get(view.toString());

            if (!Strings.isNullOrEmpty(styleName) && view != ChromeViewType.APP_STYLE) {
                // Second, use the style descriptor found for the given view type.
                style = customStyles.get(styleName);

                if (style == null) {
                    // Third, use the overall app style as this view's style because there's
                    // no view-specific style.
                    style = customStyles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
                }
                else if (!style.isResolved) { // do not resolve this style twice!
                    // "Style inheritance" for child views
                    if (view == ChromeViewType.SEARCH) {
                        // Let search style inherit attributes from navbar style (if possible)
                        String navBarStyleName = defaultViewStyle.get(ChromeViewType.NAVIGATION_BAR_STYLE.toString());
                        ChromeStyleDescriptor navBarStyle = customStyles.get(navBarStyleName);
                        // This runs before the app-style pass, so a parent's value wins over the
                        // app's. Example: if search sets no font color but navbar and app both do,
                        // search ends with navbar's color.
                        resolveStyle(navBarStyle, style);
                    } else if (view == ChromeViewType.SIGN_IN) {
                        // Let signin style inherit attributes from settings style (if possible)
                        String settingsStyleName = defaultViewStyle.get(ChromeViewType.SETTINGS.toString());
                        ChromeStyleDescriptor settingsStyle = customStyles.get(settingsStyleName);
                        resolveStyle(settingsStyle, style);
                    }

                    // Let view style inherit attributes from app style (if possible)
                    String appStyleName = defaultViewStyle.get(ChromeViewType.APP_STYLE.toString());
                    ChromeStyleDescriptor appStyle = customStyles.get(appStyleName);
                    resolveStyle(appStyle, style);

                    // Flag this style as "resolved".
                    style.isResolved = true;
                }
            }
            else {
                // Try to use the default app style if possible.
                style = customStyles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
            }
        }

        return style;
    }

    /**
     * Each view applies the style through its own setCustomStyle. When no style exists, the views
     * are left untouched.
     */
    public void registerViews(ChromeViewType viewType, ChromeView... views) {
        ChromeStyleDescriptor _style = getStyleDescriptorFor(viewType);
        if (_style != null) {
            for (int i = 0; i < views.length; i++) {
                ChromeView chromeView = views[i];
                chromeView.setCustomStyle(_style, _fontUtils);
            }
        }
    }

    /**
     * Serves plain Views that don't implement ChromeView, applying only background color and
     * opacity. setAlpha fades the whole view, not just its background.
     */
    public void registerGenericView(ChromeViewType viewType, View... views) {
        ChromeStyleDescriptor _style = getStyleDescriptorFor(viewType);
        if (_style != null) {
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                if (_style.backgroundColor != null) {
                    view.setBackgroundColor(_style.backgroundColor);
                }
                if (_style.backgroundOpacity != null) {
                    view.setAlpha(_style.backgroundOpacity);
                }
            }
        }
    }

    /**
     * Loads the resource and tints it with either the background or the primary color and opacity
     * of the view type's style. Returns null when there is no style, so callers must handle null.
     */
    public Drawable getCustomDrawable(ChromeViewType viewType, int resourceId, boolean useBackgroundColor) {
        Drawable drawable;
        ChromeStyleDescriptor _style = getStyleDescriptorFor(viewType);
        if (_style != null) {
            drawable = ContextCompat.getDrawable(MainApplication.getAppContext(), resourceId);

            if (useBackgroundColor) {
                if (_style.backgroundColor != null) {
                    // mutate() gives this drawable its own state so the tint doesn't reach other
                    // drawables loaded from the same resource. SRC_IN keeps the shape and replaces
                    // its color.
                    drawable.mutate().setColorFilter(_style.backgroundColor, PorterDuff.Mode.SRC_IN);
                }
                if (_style.backgroundOpacity != null) {
                    // Scales the opacity to the 0–255 alpha range by truncation; for example, 0.5
                    // becomes 127.
                    drawable.mutate().setAlpha((int) (_style.backgroundOpacity*255));
                }
            } else {
                if (_style.primaryColor != null ) {
                    drawable.mutate().setColorFilter(_style.primaryColor, PorterDuff.Mode.SRC_IN);
                }
                if (_style.primaryOpacity != null) {
                    drawable.mutate().setAlpha((int) (_style.primaryOpacity*255));
                }
            }
        } else {
            drawable = null;
        }

        return drawable;
    }

    public FontUtils getFontUtils() {
        return _fontUtils;
    }

    /**
     * Takes the "tablet" or "phone" entry from the theme's map and falls back to "base" when that
     * entry is null or empty. The chosen string goes through HudVisibility.parse, so a missing or
     * unknown value gives DEFAULT. Example: {"base":"always-on"} on a tablet gives ALWAYS_ON.
     * Without a theme or map the result is DEFAULT.
     */
    public HudVisibility getHudVisibility() {
        if (_currentThemeDescriptor != null && _currentThemeDescriptor.hudVisiblity != null) {
            if (MainApplication.isTablet()) {
                if (_currentTabletHudVisibility == null) {
                    String visibility = _currentThemeDescriptor.hudVisiblity.get("tablet");
                    if (Strings.isNullOrEmpty(visibility)) {
                        visibility = _currentThemeDescriptor.hudVisiblity.get("base");
                    }
                    _currentTabletHudVisibility = HudVisibility.parse(visibility);
                }
                return _currentTabletHudVisibility;
            } else {
                if (_currentTabletHudVisibility == null) {
                    String visibility  = _currentThemeDescriptor.hudVisiblity.get("phone");
                    if (Strings.isNullOrEmpty(visibility)) {
                        visibility = _currentThemeDescriptor.hudVisiblity.get("base");
                    }
                    _currentPhoneHudVisibility = HudVisibility.parse(visibility);
                }
                return _currentPhoneHudVisibility;
            }
        } else {
            return HudVisibility.DEFAULT;
        }
    }

    /**
     * Pinch zoom stays enabled unless the theme says "off". A string applies to every article
     * type. A map is keyed by parseValue, so {"pdf":"off"} disables only PDF articles. A missing
     * theme, setting or type, or any other value type, keeps pinch zoom on.
     */
    public boolean shouldEnablePinchZoom(PinchZoomArticleType articleType) {
        if (_currentThemeDescriptor == null || _currentThemeDescriptor.pinchZoom == null || articleType == null) {
            return true;
        }

        if (_currentThemeDescriptor.pinchZoom instanceof String) {
            String pinchZoomString = (String) _currentThemeDescriptor.pinchZoom;
            return !pinchZoomString.equals("off");
        } else if (_currentThemeDescriptor.pinchZoom instanceof Map) {
            Map<String,String> pinchZoomMap = (Map<String, String>)_currentThemeDescriptor.pinchZoom;
            String typePinchZoom = pinchZoomMap.get(articleType.parseValue);
            return !Objects.equals(typePinchZoom, "off");
        }

        return true;
    }

    /**
     * For each field it checks, copies baseStyle's value only where styleToResolve's value is
     * null, so values set in the theme take precedence. styleToResolve is changed in place and
     * must not be null; a null baseStyle does nothing.
     */
    static void resolveStyle(ChromeStyleDescriptor baseStyle, ChromeStyleDescriptor styleToResolve) {
        if (baseStyle != null) {
            if (styleToResolve.backgroundColor == null) {
                styleToResolve.backgroundColor = baseStyle.backgroundColor;
            }
            if (styleToResolve.primaryColor == null) {
                styleToResolve.primaryColor = baseStyle.primaryColor;
            }
            if (styleToResolve.secondaryColor == null) {
                styleToResolve.secondaryColor = baseStyle.secondaryColor;
            }
            if (styleToResolve.fontColor == null) {
                styleToResolve.fontColor = baseStyle.fontColor;
            }
            if (styleToResolve.fontColorHighlighted == null) {
                styleToResolve.fontColorHighlighted = baseStyle.fontColorHighlighted;
            }
            if (styleToResolve.hyperlinkFontColor == null) {
                styleToResolve.hyperlinkFontColor = baseStyle.hyperlinkFontColor;
            }
            if (styleToResolve.fontFace == null) {
                styleToResolve.fontFace = baseStyle.fontFace;
            }
            if (styleToResolve.fontFaceHighlighted == null) {
                styleToResolve.fontFaceHighlighted = baseStyle.fontFaceHighlighted;
            }
            if (styleToResolve.hyperlinkFontFace == null) {
                styleToResolve.hyperlinkFontFace = baseStyle.hyperlinkFontFace;
            }
            if (styleToResolve.selectionColor == null) {
                styleToResolve.selectionColor = baseStyle.selectionColor;
            }
            if (styleToResolve.backgroundOpacity == null) {
                styleToResolve.backgroundOpacity = baseStyle.backgroundOpacity;
            }
            if (styleToResolve.fontOpacityHighlighted == null) {
                styleToResolve.fontOpacityHighlighted = baseStyle.fontOpacityHighlighted;
            }
            if (styleToResolve.hyperlinkFontOpacity == null) {
                styleToResolve.hyperlinkFontOpacity = baseStyle.hyperlinkFontOpacity;
            }
            if (styleToResolve.primaryOpacity == null) {
                styleToResolve.primaryOpacity = baseStyle.primaryOpacity;
            }
            if (styleToResolve.secondaryOpacity == null) {
                styleToResolve.secondaryOpacity = baseStyle.secondaryOpacity;
            }
            if (styleToResolve.fontSize == null) {
                styleToResolve.fontSize = baseStyle.fontSize;
            }
        }
    }

    /**
     * True only for the exact, case-sensitive string "hidden"; any other or missing value keeps
     * sign-in in the drawer.
     */
    public boolean shouldHideAuthenticationFromDrawer(){
        return _currentThemeDescriptor != null && _currentThemeDescriptor.signInVisibility != null && _currentThemeDescriptor.signInVisibility.equals("hidden");
    }

    /**
     * Same rule for menuVisibility: only "hidden" hides the drawer.
     */
    public boolean shouldHideDrawer(){
        return _currentThemeDescriptor != null && _currentThemeDescriptor.menuVisibility != null && _currentThemeDescriptor.menuVisibility.equals("hidden");
    }

}
