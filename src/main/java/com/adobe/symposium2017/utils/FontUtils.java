package com.adobe.symposium2017.utils;

import android.graphics.Typeface;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Resolves the font faces named by the theme. A name is looked up in assets/fonts/ (as given,
 * then with ".ttf" and ".otf"), else as a system font family. Results are cached.
 */
@Singleton
public class FontUtils {
    private static final String FONT_DIR = "fonts/";
    private final Map<String, Typeface> _cache = new HashMap<>();

    @Inject
    public FontUtils() {}

    /**
     * @return the typeface for the name; the default typeface for a null or empty name
     */
    public synchronized Typeface getFontFace(String name) {
        if (name == null || name.isEmpty()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = _cache.get(name);
        if (typeface == null) {
            for (String file : new String[] { name, name + ".ttf", name + ".otf" }) {
                try {
                    typeface = Typeface.createFromAsset(MainApplication.getAppContext().getAssets(), FONT_DIR + file);
                    break;
                } catch (RuntimeException e) {
                    // not this file name; try the next
                }
            }
            if (typeface == null) {
                DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "No font asset for \"%s\", using the system family", name);
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            _cache.put(name, typeface);
        }
        return typeface;
    }
}
