package com.adobe.symposium2017.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.Offer;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

/**
 * LinearLayout to display offer details
 *
 */
public class OfferItemView extends LinearLayout implements HasOnGestureListener {

    private Offer _offer = null;
    private ContentElement<?> _element = null;
    private boolean _customGesturesEnabled = true;
    private BackgroundExecutor _executor = null;
    private PurchasingService _purchasingService = null;

    /**
     * The listener reads the fields when the click happens, so init may be called after
     * construction and again on each rebind.
     */
    public OfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set a click listener that purchases the offer in the background.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = MainApplication.getCurrentActivity();
                // The click is ignored if init has not supplied an offer and element, or if the
                // current activity is not a DpsActivity.
                if (_offer == null || _element == null || !(activity instanceof DpsActivity)) {
                    DpsLog.e(DpsLogCategory.PURCHASING, "Missing required data for purchase.");
                } else {

                    // The purchase runs on the background executor instead of the UI thread.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _purchasingService.purchase((DpsActivity)activity, _offer.id);
                        }
                    });

                }
            }
        });
    }

    /** Initialize the view
     * @param element - ContentElement to offer
     * @param offer - Offer details
     * @param customGesturesEnabled - boolean if custom gestures enabled
     * @param executor - BackgroundExecutor to execute purchase
     * @param purchasingService - PurchasingService to purchase item
     */
    public void init(ContentElement<?> element, Offer offer, boolean customGesturesEnabled, BackgroundExecutor executor, PurchasingService purchasingService) {
        _element = element;
        _offer = offer;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;
        _purchasingService = purchasingService;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // If we took the touch event away from the gesture navigator,
            // we have to tell the gesture navigator what to do.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Perform the click.
            return performClick();
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * With custom gestures enabled, the view's own touch handling is skipped. Clicks then arrive
     * only through the gesture listener's performClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _customGesturesEnabled ? false : super.onTouchEvent(event);
    }
}
