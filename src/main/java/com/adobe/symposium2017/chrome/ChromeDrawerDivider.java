/*
 * Drawer divider styled from a ChromeStyleDescriptor. A barStyle of 0 hides it with INVISIBLE, so
 * it keeps its layout space. Otherwise secondaryColor paints it, and secondaryOpacity sets its
 * alpha only when a secondary color is present. With neither value set, the view is left as it
 * was.
 */
package com.adobe.symposium2017.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.adobe.symposium2017.utils.FontUtils;

public class ChromeDrawerDivider extends View implements ChromeView {
    //region Public Class methods
    public ChromeDrawerDivider(Context context) {
        super(context);
    }

    public ChromeDrawerDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region ChromeView interface
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        if (ccsd != null) {
            if (ccsd.barStyle != null && ccsd.barStyle == 0) {
                this.setVisibility(INVISIBLE);
            } else if (ccsd.secondaryColor != null) {
                this.setBackgroundColor(ccsd.secondaryColor);
                if (ccsd.secondaryOpacity != null) {
                    this.setAlpha(ccsd.secondaryOpacity);
                }
            }
        }
    }

    //endregion
}
