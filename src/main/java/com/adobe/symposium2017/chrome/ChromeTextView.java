/*
 * Styles a TextView from a style descriptor, using the text type set beforehand to pick the color
 * and face fields. The type is read only when setCustomStyle runs. So setTextType must come first,
 * and changing it later does not restyle the view until setCustomStyle is called again.
 */
package com.adobe.symposium2017.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.adobe.symposium2017.utils.FontUtils;

public class ChromeTextView extends TextView implements ChromeView {

    /**
     * Compared with _textType in setCustomStyle; any other value, unknown ones included, takes the
     * regular branch.
     */
    public static int TYPE_REGULAR = 1;
    public static int TYPE_HIGHLIGHT = 2;
    public static int TYPE_HYPERLINK = 3;

    private int _textType = TYPE_REGULAR;

    public ChromeTextView(Context context) {
        super(context);
    }

    public ChromeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null descriptor leaves the view unchanged, and each field is applied only when non-null,
     * so unset fields keep the current look. fontUtils is only used when a face field is set.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        if (ccsd != null) {
            if(_textType == TYPE_HIGHLIGHT) {
                if (ccsd.fontColorHighlighted != null) {
                    setTextColor(ccsd.fontColorHighlighted);
                }
                if (ccsd.fontFaceHighlighted != null) {
                    setTypeface(fontUtils.getFontFace(ccsd.fontFaceHighlighted));
                }
            } else if (_textType == TYPE_HYPERLINK) {
                if (ccsd.hyperlinkFontColor != null) {
                    setTextColor(ccsd.hyperlinkFontColor);
                }
                if (ccsd.hyperlinkFontFace != null) {
                    setTypeface(fontUtils.getFontFace(ccsd.hyperlinkFontFace));
                }
            } else {
                if (ccsd.fontColor != null) {
                    setTextColor(ccsd.fontColor);
                }
                if (ccsd.fontFace != null) {
                    setTypeface(fontUtils.getFontFace(ccsd.fontFace));
                }
            }
            // Size is shared by all three text types.
            if (ccsd.fontSize != null) {
                setTextSize(ccsd.fontSize);
            }
        }
    }

    /**
     * Takes effect only at the next setCustomStyle call.
     */
    public void setTextType(int textType) {
        _textType = textType;
    }
}
