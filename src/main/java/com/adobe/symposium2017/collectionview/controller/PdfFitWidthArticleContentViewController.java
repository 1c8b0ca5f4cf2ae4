package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * Shows an article's pages one below the other, each scaled to the full page width, so the
 * reader scrolls through the article vertically.
 */
public class PdfFitWidthArticleContentViewController extends FixedLayoutArticleContentViewController {
    PdfFitWidthArticleContentViewController(CollectionContext collectionContext, DynamicContentContext dynamicContentContext,
                                            int distanceFromFocusElement, SignalFactory signalFactory,
                                            CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, dynamicContentContext, distanceFromFocusElement, false, signalFactory, false);
    }
}
