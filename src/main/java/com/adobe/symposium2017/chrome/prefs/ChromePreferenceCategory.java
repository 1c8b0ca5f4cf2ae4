/*
 * A preference category header whose title uses the stored descriptor's highlighted color and face
 * together with its regular font size. setCustomStyle records the descriptor and font helper, and
 * onBindView applies them after the superclass binds the header.
 */
package com.adobe.symposium2017.chrome.prefs;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.utils.FontUtils;

public class ChromePreferenceCategory extends PreferenceCategory implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreferenceCategory(Context context) {
        super(context);
    }

    /**
     * Stored for the next bind; nothing changes on screen here.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Only the title is styled, since this class does not touch a summary view. Unset
        // highlighted fields leave the default header look.
        if (_ccsd != null) {
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            if (_ccsd.fontColorHighlighted != null) {
                titleView.setTextColor(_ccsd.fontColorHighlighted);
            }
            if (_ccsd.fontFaceHighlighted != null) {
                titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }
            if (_ccsd.fontSize != null) {
                titleView.setTextSize(_ccsd.fontSize);
            }
        }
    }
}
