/*
 * Shows the acknowledgements text as a scrollable, styled screen with an up button. The
 * constructor fills the injected helpers from the application graph before any lifecycle call, so
 * onCreate can use them. onCreate applies optional chrome styling to the action bar, status bar
 * and window background, then loads an HTML raw resource into the text view. Each part is styled
 * only when its style descriptor and colour are present; otherwise the platform defaults stay.
 */
package com.adobe.symposium2017.library.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeTextView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

public class AcknowledgementActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    FontUtils _fontUtils;

    /**
     * Constructor will inject dependencies from the ApplicationGraph
     */
    public AcknowledgementActivity() {
        super();
        // Runs at construction time, which works because Android creates the application object
        // before it instantiates any activity.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acknowledgement);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        // With a navigation-bar style, a custom text view styled by the descriptor and fonts
        // replaces the plain title, and a custom back arrow is used when one is returned. Without
        // that style, only the standard title is set.
        if (csd != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            if (csd.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd
                        .backgroundColor));
            }
            final ChromeTextView title = new ChromeTextView(
                    getBaseContext());
            title.setText(R.string.acknowledgements);
            title.setCustomStyle(csd, _fontUtils);
            actionBar.setCustomView(title);

            Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
            if (backArrow != null) {
                actionBar.setHomeAsUpIndicator(backArrow);
            }

            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization
                    .getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (statusBarStyleDescriptor != null
                    && statusBarStyleDescriptor.backgroundColor != null) {
                final Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setStatusBarColor exists only from API 21, so older devices get just the flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        } else {
            actionBar.setTitle(R.string.acknowledgements);
        }
        _deviceUtils.setOrientation(this);

        final ChromeStyleDescriptor app_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        // When the settings style has a background colour, it paints the whole window behind the
        // layout.
        if (app_ccsd != null && app_ccsd.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(app_ccsd.backgroundColor));
        }

        // Any failure below, such as a missing or differently typed view or an I/O error, is only
        // logged. The screen still opens, but the text is not replaced.
        try {
            ChromeTextView textView = (ChromeTextView) findViewById(R.id.text_view);
            textView.setMovementMethod(new ScrollingMovementMethod());
            _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);

            Resources res = getResources();
            InputStream at = res.openRawResource(R.raw.acknowledgement);
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled with one read, so the raw
                // resource is treated as a single in-memory block. The finally block closes the
                // stream even if reading throws.
                buffer = new byte[at.available()];
                at.read(buffer);
            } finally {
                at.close();
            }
            // The bytes are decoded with the platform default charset.
            String textIntro = new String(buffer);
            Spanned result;
            // API 24 deprecated the one-argument fromHtml; FROM_HTML_MODE_LEGACY keeps the older
            // parsing behaviour on newer devices.
            if (Build.VERSION.SDK_INT >= 24) {
                result = Html.fromHtml(textIntro, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = Html.fromHtml(textIntro);
            }
            textView.setText(result);
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, but the event still goes to the superclass and its return
        // value is passed on.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
