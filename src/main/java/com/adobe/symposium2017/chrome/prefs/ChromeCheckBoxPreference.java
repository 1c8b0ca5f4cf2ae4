/*
 * A checkbox preference whose title, summary and checkbox take their look from a stored style
 * descriptor. setCustomStyle only records the descriptor and font helper. The styling runs in
 * onBindView each time the row view is bound, so the descriptor must be set before binding, and a
 * later change appears only at the next bind.
 */
package com.adobe.symposium2017.chrome.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.utils.FontUtils;

public class ChromeCheckBoxPreference extends CheckBoxPreference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * Only stores the arguments; nothing is restyled until the next bind.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // With a null descriptor the row keeps the look that super.onBindView gave it.
        if (_ccsd != null) {
            // The bound layout must hold TextViews with the standard title and summary ids; both
            // get the same color, face and size.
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

            // The view with android.R.id.checkbox must be an AppCompatCheckBox, or this cast
            // throws a ClassCastException.
            AppCompatCheckBox widget = (AppCompatCheckBox) view.findViewById(android.R.id.checkbox);
            if (_ccsd.secondaryColor != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Unchecked and checked states both map to secondaryColor, so the tint stays
                    // the same when the box is toggled.
                    ColorStateList states = new ColorStateList(
                            new int[][]{
                                    new int[]{ -android.R.attr.state_checked },
                                    new int[]{  android.R.attr.state_checked}
                            },
                            new int[]{_ccsd.secondaryColor, _ccsd.secondaryColor}
                    );
                    widget.setButtonTintList(states);
                } else {
                    // Below Lollipop there is no button tint, so the button drawable is replaced
                    // by a flat color fill, which has no checked state.
                    widget.setButtonDrawable(new ColorDrawable(_ccsd.secondaryColor));
                }
            }
            // secondaryOpacity sets the alpha of the whole checkbox widget.
            if (_ccsd.secondaryOpacity != null) {
                widget.setAlpha(_ccsd.secondaryOpacity);
            }
        }
    }
}
