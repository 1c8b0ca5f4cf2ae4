/*
 * Tappable pill view, built from layout attributes, that reports taps to an entity view controller
 * and restyles its refresh icon, label, height and background from a chrome style descriptor. The
 * constructor injects dependencies from the application graph, installs a click listener and
 * creates a gesture listener. The gesture path calls performClick on a single tap up, which
 * reaches the same click listener. That listener forwards to the controller set through
 * setViewController and does nothing while none is set.
 */
package com.adobe.symposium2017.browseview.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.collectionview.controller.AbstractEntityViewController;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.utils.FontUtils;

public class UpdatePill extends RelativeLayout implements ChromeView, HasOnGestureListener {
    
    /**
     * Returned by getOnGestureListener; it reports down, up and single-tap-up events as consumed
     * by returning true.
     */
    private OnGestureListener _gestureListener;

    private AbstractEntityViewController _viewController;

    public UpdatePill(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainApplication.getApplication().getApplicationGraph().inject(this);
        addOnClickListener();

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp (MotionEvent ev)
            {
                // Routes gesture taps through the standard click path, so onClick handles taps
                // from both sources.
                UpdatePill.this.performClick();
                return true;
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

        };
    }

    public void setViewController(AbstractEntityViewController controller) {
        _viewController = controller;
    }

    private void addOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_viewController != null) {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
    /**
     * Padding in pixels at a 160 dpi baseline, scaled by the screen's xdpi and added to the text
     * height to get the pill height.
     */
    private final int UPDATE_PADDING = 20;

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // the pill contains a refresh icon and a text
        ImageView refreshIcon = (ImageView)findViewById(R.id.refresh_icon);
        // Both lookups assume these child views exist; a missing id gives null and the style calls
        // below throw.
        TextView textView = (TextView)findViewById(R.id.pill_text);

        // A null descriptor leaves the pill unchanged, and each null field leaves only its own
        // property unchanged.
        if(ccsd != null) {
            if (ccsd.fontColor != null) {
                textView.setTextColor(ccsd.fontColor);
            }
            if (ccsd.fontFace != null) {
                textView.setTypeface(fontUtils.getFontFace(ccsd.fontFace));
            }
            if (ccsd.fontSize != null) {
                textView.setTextSize(ccsd.fontSize);

                // Must be non-null here, so styling with a font size requires the pill to already
                // have layout params.
                ViewGroup.LayoutParams params = getLayoutParams();
                int virtualApplicationDensity = 160;
                // Example: with xdpi 320, 20 * (320 / 160) = 40; xdpi is a float, so the ratio is
                // not truncated before rounding.
                int scaleFactor = Math.round(UPDATE_PADDING
                    * (getContext().getResources().getDisplayMetrics().xdpi
                    / virtualApplicationDensity));
                // getTextSize returns pixels after the setTextSize above, so a 48 px text size
                // plus a scale factor of 40 gives a height of 88 px.
                params.height = Math.round(textView.getTextSize() + scaleFactor);

                setLayoutParams(params);
                requestLayout();
            }
            if(ccsd.primaryColor != null) {
                refreshIcon.setColorFilter(ccsd.primaryColor);
            }
            if (ccsd.backgroundColor != null) {
                // The pill must have a background drawable, or this branch throws.
                Drawable updatePill = getBackground();
                // SRC_IN keeps the background's shape and replaces its colors with the background
                // color.
                updatePill.setColorFilter(ccsd.backgroundColor, PorterDuff.Mode.SRC_IN);
                if (ccsd.backgroundOpacity != null) {
                    // Opacity is a fraction scaled to 0..255; 0.5 gives 127.5, which the cast
                    // truncates to 127. Alpha is applied only when a background color is also set.
                    updatePill.setAlpha((int) (ccsd.backgroundOpacity * 255));
                }
            }
        }
    }
}
