/*
 * A list preference whose row title and summary get the color, typeface and size of a stored style
 * descriptor. setCustomStyle only records the descriptor and font helper. onBindView applies them
 * after the superclass binds the row, so changes show at the next bind.
 */
package com.adobe.symposium2017.chrome.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.utils.FontUtils;

public class ChromeListPreference extends ListPreference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeListPreference(Context context) {
        super(context);
    }

    /**
     * Kept for onBindView; a null descriptor leaves rows with their default look.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Title and summary are found by the standard ids and get identical values. Only non-null
        // descriptor fields are applied.
        if (_ccsd != null) {
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (_ccsd.fontColor != null) {
                titleView.setTextColor(_ccsd.fontColor);
                summaryView.setTextColor(_ccsd.fontColor);
            }
            if (_ccsd.fontFace != null) {
                titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summaryView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }
            if (_ccsd.fontSize != null) {
                titleView.setTextSize(_ccsd.fontSize);
                summaryView.setTextSize(_ccsd.fontSize);
            }
        }
    }
}
