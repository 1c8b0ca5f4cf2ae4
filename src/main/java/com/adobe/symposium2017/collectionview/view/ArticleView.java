package com.adobe.symposium2017.collectionview.view;

import android.content.Context;

/**
 * The page of an article: the content controller's view sits at the bottom, splash screen and
 * paywall above it.
 */
public class ArticleView extends EntityView {
    public ArticleView(Context context) {
        super(context);
    }
}
