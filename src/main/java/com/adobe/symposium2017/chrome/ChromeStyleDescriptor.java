/*
 * Holds one named style's attributes as parsed from the theme. Every attribute is boxed, and null
 * means unset, which lets resolveStyle fill it from a parent style. Colors are ARGB ints.
 * isResolved marks a descriptor that ChromeCustomization has already filled.
 */
package com.adobe.symposium2017.chrome;

public class ChromeStyleDescriptor {
    //region Public Class Members

    public Integer backgroundColor;
    public Float backgroundOpacity;

    public Integer primaryColor;
    public Float primaryOpacity;

    public Integer secondaryColor;
    public Float secondaryOpacity;

    public String fontFace;
    public Integer fontColor;
    public Float fontOpacity;
    public Integer fontSize;

    public Integer fontColorHighlighted;
    public String fontFaceHighlighted;
    public Float fontOpacityHighlighted;

    public Integer selectionColor;
    public Float selectionOpacity;

    public Integer barStyle;

    public Integer hyperlinkFontColor;
    public String hyperlinkFontFace;
    public Float hyperlinkFontOpacity;

    //endregion

    public boolean isResolved = false;
}
