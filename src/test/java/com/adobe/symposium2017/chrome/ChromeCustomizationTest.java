/*
 * Exercises the chrome customisation objects taken from the application graph. ChromeCustomization
 * builds its style table in initStyles, ChromeParser reads a theme stream into a
 * ChromeThemeDescriptor, and FontUtils hands out font faces. Each test that reads styles calls
 * initStyles first, before launching a screen or looking up a descriptor. tearDown ends the
 * process through CoreTestSupport after each test.
 */
package com.adobe.symposium2017.chrome;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.library.settings.SettingsActivity;
import com.adobe.symposium2017.utils.CoreTestSupport;
import com.adobe.symposium2017.utils.FontUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Chrome customisation from assets/appTheme-manifest.json, loaded as CollectionActivity loads it,
 * styling the screens with the theme's colours and font faces.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromeCustomizationTest {

    /**
     * Runs after every test, whether it passed or threw.
     */
    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    private static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    @Test
    public void theThemeStylesTheSettingsBarWithItsColoursAndFont() {
        get(ChromeCustomization.class).initStyles();
        // Launched only after initStyles, so the settings screen is built with the theme already
        // loaded.
        SettingsActivity activity = AppTestSupport.launch(SettingsActivity.class,
                new Intent(MainApplication.getAppContext(), SettingsActivity.class)).get();

        // The action bar's custom view is the themed title view, hence the cast.
        ChromeTextView title = (ChromeTextView) activity.getSupportActionBar().getCustomView();
        assertEquals("Settings", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        Typeface font = get(FontUtils.class).getFontFace("DejaVuSans");
        // assertSame, not assertEquals: the title must hold the very face FontUtils returns for
        // that name.
        assertSame(font, title.getTypeface());
        // The face comes from the app's font asset, not from a system family of that name.
        String family = ((ShadowLegacyTypeface) Shadow.extract(font)).getFontDescription().getFamilyName();
        assertTrue(family, family.startsWith("fonts/DejaVuSans"));
        // The status bar takes the theme's primary colour, the same value the toast style's
        // primaryColor is checked against in the last test.
        assertEquals(Color.parseColor("#1473E6"), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void aThreeDigitColourIsReadAsItsSixDigitForm() throws Exception {
        // Parsed from an in-memory UTF-8 stream, so no asset file is involved.
        ChromeThemeDescriptor theme = get(ChromeParser.class).parseThemeFile(new ByteArrayInputStream(
                "{\"styles\": {\"s\": {\"font-color\": \"#f00\"}}}".getBytes(StandardCharsets.UTF_8)));
        // #f00 expands digit by digit to #ff0000, fully opaque red, which equals Color.RED.
        assertEquals(Integer.valueOf(Color.RED), theme.styles.get("s").fontColor);
    }

    @Test
    public void viewStylesInheritFromTheAppStyle() {
        ChromeCustomization chrome = get(ChromeCustomization.class);
        chrome.initStyles();
        // The toast style's font and primary colours match the values the first test saw on the
        // settings screen, and its background opacity is compared within 0.001.
        ChromeStyleDescriptor toast = chrome.getStyleDescriptorFor(ChromeViewType.TOAST_STYLE);
        assertEquals(Integer.valueOf(Color.WHITE), toast.fontColor);
        assertEquals(Integer.valueOf(Color.parseColor("#1473E6")), toast.primaryColor);
        assertEquals(0.9f, toast.backgroundOpacity, 0.001f);
        // A view the theme does not map takes the app style itself.
        assertSame(chrome.getStyleDescriptorFor(ChromeViewType.APP_STYLE), chrome.getStyleDescriptorFor(ChromeViewType.PAYWALL_STYLE));
        // The theme turns pinch zoom on for PDF articles.
        assertTrue(chrome.shouldEnablePinchZoom(ChromeCustomization.PinchZoomArticleType.PDF));
    }
}
