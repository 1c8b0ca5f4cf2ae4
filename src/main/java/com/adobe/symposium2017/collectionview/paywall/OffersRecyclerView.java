package com.adobe.symposium2017.collectionview.paywall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.adobe.symposium2017.collectionview.view.DpsRecyclerView;

/**
 * DpsRecyclerView for Offer items
 *
 */
public class OffersRecyclerView extends DpsRecyclerView {

    /**
     * Constructor.
     *
     * @param context The Context the View is running in.
     * @param attrs   The attributes of the XML tag that is inflating the View.
     */
    public OffersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A default vertical LinearLayoutManager is set here, so the XML layout does not need to
        // provide one.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
