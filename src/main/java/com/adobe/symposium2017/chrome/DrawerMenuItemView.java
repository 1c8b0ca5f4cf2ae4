/*
 * A drawer menu row that keeps the descriptor and font helper passed to setCustomStyle and reuses
 * them to switch between selected and deselected looks. setCustomStyle applies the base look at
 * once. It must come before the selection calls for themed values to be used. Before it, or after
 * a null descriptor, those calls only set the given default background.
 */
package com.adobe.symposium2017.chrome;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.FontUtils;

public class DrawerMenuItemView extends TextView implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public DrawerMenuItemView(Context context) {
        super(context);
        init(context, null);
    }

    public DrawerMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The styled attributes are obtained and recycled without any being read, so no XML attribute
     * changes this view.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawerMenuItemView);
            array.recycle();
        }

    }

    /**
     * Both arguments are stored even when ccsd is null, which sends later selection calls to their
     * default branch. backgroundOpacity becomes the alpha of the whole view, text included.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
        if (ccsd != null) {
            if (ccsd.fontColor != null) {
                setTextColor(ccsd.fontColor);
            }
            if (ccsd.fontFace != null) {
                setTypeface(_fontUtils.getFontFace(ccsd.fontFace));
            }
            if (ccsd.backgroundOpacity != null) {
                setAlpha(ccsd.backgroundOpacity);
            }
            if (_ccsd.fontSize != null) {
                setTextSize(_ccsd.fontSize);
            }
        }
    }

    /**
     * Background comes from primaryColor, else defaultColor. Highlighted color, opacity and face
     * are applied only where set; unset ones keep whatever the view showed before.
     */
    public void setSelectedWithDefault(int defaultColor) {
        if (_ccsd != null) {
            if (_ccsd.primaryColor != null) {
                setBackgroundColor(_ccsd.primaryColor);
            } else {
                setBackgroundColor(defaultColor);
            }
            if (_ccsd.fontColorHighlighted != null) {
                setTextColor(_ccsd.fontColorHighlighted);
            }
            if (_ccsd.fontOpacityHighlighted != null) {
                setAlpha(_ccsd.fontOpacityHighlighted);
            }
            if (_ccsd.fontFaceHighlighted != null) {
                setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }
        } else {
            setBackgroundColor(defaultColor);
        }
    }

    /**
     * Background comes from backgroundColor, else defaultColor. Alpha is restored only when
     * backgroundOpacity is set; otherwise an alpha left by setSelectedWithDefault stays. Font size
     * is not touched here.
     */
    public void setDeselectedWithDefault(int defaultColor) {
        if (_ccsd != null) {
            if (_ccsd.backgroundColor != null) {
                setBackgroundColor(_ccsd.backgroundColor);
            } else {
                setBackgroundColor(defaultColor);
            }
            if (_ccsd.fontColor != null) {
                setTextColor(_ccsd.fontColor);
            }
            if (_ccsd.backgroundOpacity != null) {
                setAlpha(_ccsd.backgroundOpacity);
            }
            if (_ccsd.fontFace != null) {
                setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }
        } else {
            setBackgroundColor(defaultColor);
        }
    }
}
