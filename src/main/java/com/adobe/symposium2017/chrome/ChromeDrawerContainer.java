/*
 * Drawer container layout styled through ChromeView. A null style does nothing; background color
 * and opacity are each applied only when set, and the opacity becomes the alpha of the whole
 * layout, children included.
 */
package com.adobe.symposium2017.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.adobe.symposium2017.utils.FontUtils;

public class ChromeDrawerContainer extends LinearLayout implements ChromeView {

    public ChromeDrawerContainer(Context context) {
        super(context);
    }
    public ChromeDrawerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        if (ccsd != null) {
            if (ccsd.backgroundColor != null) {
                this.setBackgroundColor(ccsd.backgroundColor);
            }
            if (ccsd.backgroundOpacity != null) {
                this.setAlpha(ccsd.backgroundOpacity);
            }
        }
    }
}
