/*
 * A plain preference row whose title and summary take their color, typeface and size from a stored
 * style descriptor. setCustomStyle records the descriptor and font helper. onBindView reads them
 * after the superclass has bound the row, so styling is redone on every bind.
 */
package com.adobe.symposium2017.chrome.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.utils.FontUtils;

public class ChromePreference extends Preference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreference(Context context) {
        super(context);
    }

    /**
     * Only stores; fontUtils is used only when the descriptor has a fontFace.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Skipped entirely for a null descriptor. Each non-null field is copied to both text
        // views, found by the standard title and summary ids.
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
