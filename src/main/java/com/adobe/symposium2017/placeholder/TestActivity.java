/*
 * Debug screen layout: a vertical column holds the download form on top at its natural height,
 * with the settings and SD-card browser below it splitting the remaining height evenly. Each
 * fragment goes into a container found by a fixed view id.
 */
package com.adobe.symposium2017.placeholder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.utils.DpsActivity;

/**
 * Debug screen: a test download form above the test settings and the SD-card browser.
 */
public class TestActivity extends DpsActivity {
    /**
     * Fixed container ids. After recreation the fragment manager matches restored fragments to
     * their containers by these ids, so they must stay the same.
     */
    static final int SETTINGS_CONTAINER_ID = 0x7357001;
    static final int DOWNLOAD_CONTAINER_ID = 0x7357002;
    static final int SDCARD_CONTAINER_ID = 0x7357003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        View settings = new LinearLayout(this);
        settings.setId(SETTINGS_CONTAINER_ID);
        View download = new LinearLayout(this);
        download.setId(DOWNLOAD_CONTAINER_ID);
        View sdcard = new LinearLayout(this);
        sdcard.setId(SDCARD_CONTAINER_ID);
        content.addView(download);
        // Both lower panes have height 0 and weight 1, so they share the leftover space equally:
        // if 1000 px remain under the download form, each gets 500 px.
        content.addView(settings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(sdcard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);

        // Fragments are added only on first creation. After recreation the fragment manager
        // restores all three itself, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(SETTINGS_CONTAINER_ID, new TestSettingsFragment())
                    .add(DOWNLOAD_CONTAINER_ID, new TestDpsDownloadTaskFragment())
                    .add(SDCARD_CONTAINER_ID, new SdcardBrowserFragment())
                    .commit();
        }
    }
}
