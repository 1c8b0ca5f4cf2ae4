/*
 * Turns the chrome theme JSON into a ChromeThemeDescriptor. parseThemeFile reads the whole stream
 * into a Jackson tree and then fills the descriptor from top-level keys. Each entry under "styles"
 * becomes a ChromeStyleDescriptor, and each entry under "views" becomes a map from view names to
 * style names. hudVisibility and pinchZoom are reduced to strings or string maps. Absent or
 * wrongly typed values become null instead of errors; lookups use path(), which returns a
 * MissingNode rather than null for an absent key.
 */
package com.adobe.symposium2017.chrome;

import android.graphics.Color;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses the chrome theme JSON file.
 */
@Singleton
public class ChromeParser {

    //region Class Members

    private static final Pattern _colorPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");

    // Use a member variable for Json Mapper and reuse as to avoid creation when we can.
    private ObjectMapper _objectMapper = new ObjectMapper();

    //endregion

    //region Public Initializers

    @Inject
    public ChromeParser() { }

    //endregion

    //region Public Methods

    /**
     * Parses the custom theme file.
     * @param in The InputStream of the file to parse.
     * @return The parsed theme descriptor.
     */
    public ChromeThemeDescriptor parseThemeFile(InputStream in) throws IOException {
        ChromeThemeDescriptor themeDescriptor = new ChromeThemeDescriptor();

        // readTree throws IOException for an unreadable stream or invalid JSON, and nothing is
        // caught here, so the caller decides what a failed parse means.
        JsonNode root = _objectMapper.readTree(in);

        // textValue gives null when "name" is absent or is not a string.
        themeDescriptor.name = root.path("name").textValue();

        JsonNode stylesNode = root.path("styles");

        // path never returns null, so the MissingNode test is what detects an absent key. A
        // present non-object value, such as an array, has no fields and yields an empty map.
        if (stylesNode != null && !(stylesNode instanceof MissingNode)) {
            themeDescriptor.styles = new HashMap<>();

            for (Iterator<Map.Entry<String, JsonNode>> it = stylesNode.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                ChromeStyleDescriptor ccsd = parseChromeStyleDescriptor(field.getValue());
                if (ccsd != null) {
                    themeDescriptor.styles.put(field.getKey(), ccsd);
                }
            }
        }

        JsonNode viewsNode = root.path("views");
        if (viewsNode != null && !(viewsNode instanceof MissingNode)) {
            themeDescriptor.views = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = viewsNode.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                // Each view group, such as the "defaultStyles" group read by ChromeCustomization,
                // maps view names to style names.
                themeDescriptor.views.put(field.getKey(), parseViewStyleArray(field.getValue()));
            }
        }

        // Kept as raw strings; ChromeCustomization compares them against "hidden".
        themeDescriptor.menuVisibility = root.path("menuVisibility").textValue();
        themeDescriptor.signInVisibility = root.path("signInVisibility").textValue();

        themeDescriptor.hudVisiblity = parseHudVisibility(root.path("hudVisibility"));

        themeDescriptor.pinchZoom = parsePinchZoom(root.path("pinchZoom"));

        return themeDescriptor;
    }

    //endregion

    //region Private Methods

    private ChromeStyleDescriptor parseChromeStyleDescriptor(JsonNode styleNode) {
        // Each typed helper returns null for an absent or wrongly typed value, so null means unset
        // and ChromeCustomization.resolveStyle can inherit the value later. Font faces are kept as
        // raw names.
        ChromeStyleDescriptor styleDescriptor = new ChromeStyleDescriptor();
        styleDescriptor.backgroundColor = parseColor(styleNode.path("background-color"));
        styleDescriptor.backgroundOpacity = parseFloat(styleNode.path("background-opacity"));

        styleDescriptor.primaryColor = parseColor(styleNode.path("primary-color"));
        styleDescriptor.primaryOpacity = parseFloat(styleNode.path("primary-opacity"));

        styleDescriptor.secondaryColor = parseColor(styleNode.path("secondary-color"));
        styleDescriptor.secondaryOpacity = parseFloat(styleNode.path("secondary-opacity"));

        styleDescriptor.fontFace = styleNode.path("font-face").textValue();
        styleDescriptor.fontColor = parseColor(styleNode.path("font-color"));
        styleDescriptor.fontOpacity = parseFloat(styleNode.path("font-opacity"));
        // font-size and bar-style must be JSON integers; 14.5 or "14" gives null.
        styleDescriptor.fontSize = parseInt(styleNode.path("font-size"));

        styleDescriptor.fontColorHighlighted = parseColor(styleNode.path("font-color-highlighted"));
        styleDescriptor.fontFaceHighlighted = styleNode.path("font-face-highlighted").textValue();
        styleDescriptor.fontOpacityHighlighted = parseFloat(styleNode.path("font-opacity-highlighted"));


        styleDescriptor.selectionColor = parseColor(styleNode.path("selection-color"));
        styleDescriptor.selectionOpacity = parseFloat(styleNode.path("selection-opacity"));

        styleDescriptor.barStyle = parseInt(styleNode.path("bar-style"));

        styleDescriptor.hyperlinkFontColor = parseColor(styleNode.path("hyperlink-font-color"));
        styleDescriptor.hyperlinkFontFace = styleNode.path("hyperlink-font-face").textValue();
        styleDescriptor.hyperlinkFontOpacity = parseFloat(styleNode.path("hyperlink-font-opacity"));


        return styleDescriptor;
    }

    /**
     * Reads an array of {"view": ..., "style": ...} objects. Items missing either string are
     * skipped, and a later duplicate view replaces an earlier one. A non-array gives an empty map.
     */
    private Map<String, String> parseViewStyleArray(JsonNode viewStyleArrayNode) {
        HashMap<String, String> viewStyleHashMap = new HashMap<>();

        if (viewStyleArrayNode.isArray()) {
            for (int i = 0; i < viewStyleArrayNode.size(); i++) {
                JsonNode arrayItemNode = viewStyleArrayNode.get(i);
                String key = arrayItemNode.path("view").textValue();
                String value = arrayItemNode.path("style").textValue();
                if (key != null && value != null) {
                    viewStyleHashMap.put(key, value);
                }
            }
        }

        return viewStyleHashMap;
    }

    /**
     * The caller passes path(), so the node is never null here. A missing key gives a MissingNode
     * with no fields, the map stays empty, and null is returned. Empty or non-string values are
     * logged and dropped; for example, {"phone":"always-off","tablet":""} keeps only phone.
     */
    private Map<String, String> parseHudVisibility(JsonNode hudVisibilityNode) {
        Map<String, String> hudVisibility = null;
        if (hudVisibilityNode != null) {
            hudVisibility = new HashMap<>();
            // should be a dictionary
            for (Iterator<Map.Entry<String, JsonNode>> it = hudVisibilityNode.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                String visibilityValue = field.getValue().textValue();
                if (!Strings.isNullOrEmpty(visibilityValue)) {
                    hudVisibility.put(field.getKey(), visibilityValue);
                } else {
                    DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "Invalid hud visibility value.");
                }
            }

            if (hudVisibility.isEmpty()) {
                // Invalid hud visibility dictionary, set as null to remove it from our ChromeThemeDescriptor
                hudVisibility = null;
            }
        }
        return hudVisibility;
    }

    /**
     * A string is kept as is, and anything else is read as an object of string values. A missing
     * key is neither textual nor has fields, so it yields an empty map rather than null, and
     * ChromeCustomization then keeps pinch zoom on for every type.
     */
    private Object parsePinchZoom(JsonNode jsonNode) {
        Object pinchZoom = null;
        if (jsonNode != null) {
            if (jsonNode.isTextual()) {
                pinchZoom = jsonNode.textValue();
            } else {
                // assume pinch zoom is a Map of values
                Map<String, String> pinchZoomMap = new HashMap<>();
                for (Iterator<Map.Entry<String, JsonNode>> it = jsonNode.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> field = it.next();
                    String pinchZoomValue = field.getValue().textValue();
                    if (!Strings.isNullOrEmpty(pinchZoomValue)) {
                        pinchZoomMap.put(field.getKey(), pinchZoomValue);
                    } else {
                        DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "Invalid pinch zoom value.");
                    }
                }
                pinchZoom = pinchZoomMap;
            }
        }

        return pinchZoom;
    }

    /**
     * Only #RRGGBB or #RGB strings are converted. The short form is expanded by doubling each hex
     * digit, so "#3a0" becomes "#33aa00". Color.parseColor returns an opaque ARGB int. Names like
     * "red" and eight-digit values give null.
     */
    private Integer parseColor(JsonNode jsonNode) {
        final String colorValue = jsonNode.textValue();
        if (colorValue != null && _colorPattern.matcher(colorValue).matches()) {
            return Color.parseColor(colorValue.length() == 4 ? colorValue.replaceAll("([A-Fa-f0-9])", "$1$1") : colorValue);
        }

        return null;
    }

    /**
     * Accepts any JSON number, integers included, so 1 gives 1.0f; a string such as "0.5" gives
     * null. The value is not clamped.
     */
    private Float parseFloat(JsonNode jsonNode) {
        if (jsonNode != null && jsonNode.isNumber()) {
            return jsonNode.floatValue();
        }

        return null;
    }

    /**
     * isInt holds only for integer nodes that fit an int, so 14.0 or a long gives null.
     */
    private Integer parseInt(JsonNode jsonNode) {
        if (jsonNode != null && jsonNode.isInt()) {
            return jsonNode.intValue();
        }

        return null;
    }


    //endregion
}
