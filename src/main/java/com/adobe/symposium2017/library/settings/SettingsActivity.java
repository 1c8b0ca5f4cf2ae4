/*
 * Hosts the settings screen. It styles the action bar and status bar from the chrome customization
 * and sets the screen orientation. Instead of inflating its own layout, it places a settings
 * fragment in the content area. Injected helpers are filled in the constructor, so onCreate relies
 * on them being ready, and the fragment is injected from the same application graph before it is
 * committed.
 */
package com.adobe.symposium2017.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeTextView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.FontUtils;

import javax.inject.Inject;

public class SettingsActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    FontUtils _fontUtils;

    /**
     * Constructor will inject dependencies from the ApplicationGraph
     */
    public SettingsActivity() {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        // Unlike the acknowledgements screen, the custom title view and back arrow are used only
        // when the navigation style also has a primary colour. A background colour alone just
        // tints the bar and keeps the plain title.
        if (csd != null) {
            if (csd.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd
                        .backgroundColor));
            }
            if (csd.primaryColor != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                final ChromeTextView title = new ChromeTextView(
                        getBaseContext());
                title.setText(R.string.menu_settings);
                title.setCustomStyle(csd, _fontUtils);
                actionBar.setCustomView(title);

                Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE,
                        R.drawable.ic_action_back_white, false);
                if (backArrow != null) {
                    actionBar.setHomeAsUpIndicator(backArrow);
                }
            } else {
                actionBar.setTitle(R.string.menu_settings);
            }
            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization
                    .getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (statusBarStyleDescriptor != null
                    && statusBarStyleDescriptor.backgroundColor != null) {
                final Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Status bar colouring needs API 21 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        } else {
            actionBar.setTitle(R.string.menu_settings);
        }
        _deviceUtils.setOrientation(this);

        SettingsFragment settingsFragment = new SettingsFragment();
        // The fragment is created with new rather than through the graph, so its fields are
        // injected here by hand before the transaction.
        MainApplication.getApplication().getApplicationGraph().inject(settingsFragment);
        // Replacing into android.R.id.content swaps out any fragment the container already holds,
        // so a recreated activity ends up with only the newly created one. Because commit is
        // asynchronous, the fragment attaches after onCreate returns.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves as back, but the item is still passed to the superclass and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
