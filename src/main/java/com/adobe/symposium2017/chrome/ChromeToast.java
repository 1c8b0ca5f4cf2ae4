package com.adobe.symposium2017.chrome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.symposium2017.R;

/**
 * Wrapper around Toast to turn it into a themable view. If the style descriptor is not found, the system toast is
 * shown.
 */
public class ChromeToast {

    /**
     * Static helper only. It is never instantiated.
     */
    private ChromeToast() { }

    /**
     * Shows a Toast with the given message.
     *
     * @param context        The context in which the toast will be displayed
     * @param text           The text of the toast
     * @param duration       The duration of the toast
     * @param cc             A object containing theme information
     */
    public static void show(Context context, String text, int duration, ChromeCustomization cc) {
        // The custom view is built only when both the customization and its toast style exist.
        // Otherwise control falls through to the system toast below.
        if (cc != null) {
            ChromeStyleDescriptor ccsd = cc.getStyleDescriptorFor(ChromeViewType.TOAST_STYLE);
            if (ccsd != null) {
                // Build a custom toast view from the style
                LinearLayout layout = new LinearLayout(context);
                TextView toastView = new TextView(context);
                toastView.setText(text);
                toastView.setGravity(Gravity.CENTER_VERTICAL);
                if (ccsd.fontColor != null) {
                    toastView.setTextColor(ccsd.fontColor);
                }

                if (ccsd.fontSize != null) {
                    toastView.setTextSize(ccsd.fontSize);
                }
                // The pill drawable is requested only when a background color is set. If none
                // comes back, the view keeps its default background.
                if (ccsd.backgroundColor != null) {
                    Drawable pill = cc.getCustomDrawable(ChromeViewType.TOAST_STYLE, R.drawable.pill, true);
                    if (pill != null) {
                        toastView.setBackground(pill);
                    }

                }
                if (ccsd.backgroundOpacity != null) {
                    // Alpha applies to the whole text view, including the text, not only the
                    // background.
                    toastView.setAlpha(ccsd.backgroundOpacity);
                }
                if (ccsd.fontFace != null) {
                    toastView.setTypeface(cc.getFontUtils().getFontFace(ccsd.fontFace));
                }
                if (ccsd.fontSize != null) {
                    toastView.setTextSize(ccsd.fontSize);
                }
                // Padding is in pixels, so the spacing varies with screen density.
                toastView.setPadding(20, 20, 20, 20);
                layout.addView(toastView);

                Toast toast = new Toast(context);
                toast.setView(layout);
                toast.setDuration(duration);
                toast.show();
                // Return so the system toast is not shown as well.
                return;
            }
        }
        // Default to the system toast
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
