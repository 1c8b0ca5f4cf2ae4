package com.adobe.symposium2017.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view of one entity controller, one page of the CollectionView. Its content, splash screen,
 * paywall and update pill are stacked in it.
 */
public class EntityView extends FrameLayout {
    public EntityView(Context context) {
        super(context);
    }

    public EntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
