/*
 * Sends overlay start, stop and URL-click events to AnalyticsTracker. Each event carries metrics
 * for the overlay, its article and the collection element. The constructor first injects _tracker
 * from the application graph and then builds the three metrics objects once, and later events
 * reuse them.
 */
package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.metrics.ArticleMetrics;
import com.adobe.symposium2017.analytics.metrics.CollectionMetrics;
import com.adobe.symposium2017.analytics.metrics.OverlayMetrics;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {
    @Inject
    AnalyticsTracker _tracker;

    /**
     * These fields are protected so subclasses can reach the overlay, the article and their
     * metrics.
     */
    protected Overlay _overlay;
    protected Article _article;
    protected OverlayMetrics _overlayMetrics;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
        // The class has no @Inject constructor and is created with new, so _tracker is only set by
        // this call; it must come before any track method.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _overlay = overlay;
        _article = article;
        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics = new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(collectionElement);
    }

    public void trackView() {
    }

    public void trackStart(boolean autoPlay) {
        // autoPlay decides the engagement metrics: ENGAGEMENT_AUTO_PLAY when true, otherwise
        // ENGAGEMENT_USER_INITIATED. The other three maps are the same in both branches.
        if (autoPlay) {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
                    OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
        }
        else {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
                    OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());

        }
    }

    public void trackStop() {
        // Stop events carry no engagement map.
        _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

    public void trackUrlClick(String urlStr, AnalyticsTracker.UrlDestination destination) {
        // The URL and its destination go with the same three context maps.
        _tracker.trackURLClick(urlStr, destination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }
}
