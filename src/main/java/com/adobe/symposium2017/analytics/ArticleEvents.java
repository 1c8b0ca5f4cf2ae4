package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.AdMetrics;
import com.adobe.symposium2017.analytics.metrics.AppMetrics;
import com.adobe.symposium2017.analytics.metrics.ArticleMetrics;
import com.adobe.symposium2017.analytics.metrics.ContentMetrics;
import com.adobe.symposium2017.analytics.metrics.MeteredMetrics;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.analytics.metrics.SearchMetrics;
import com.adobe.symposium2017.analytics.metrics.ShareMetrics;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ArticleEvents tracks all the Analytics tracking for actions related to article operations in DPS
 */
@Singleton
public class ArticleEvents {

    @Inject
    public ArticleEvents() { }

    @Inject
    AnalyticsTracker _tracker;
    @Inject
    ReferralMetrics _referralMetrics;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    SettingsService _settingsService;

    /**
     * Track an article scroll.
     */
    public void trackScroll(CollectionElement collectionElement) {
        // Referral metrics must be set before tracking, because the payload built in
        // trackArticleEvent reads them. Every article payload includes them.
        _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
        trackArticleEvent("ArticleScroll", collectionElement, false);
    }

    /**
     * track an article click from a content element
     *
     * @param articleCollectionElement the article collection element being clicked
     * @param clickedOnCollectionElement the collection element the click occurred on
     */
    public void trackClick(CollectionElement articleCollectionElement, CollectionElement clickedOnCollectionElement) {
        // Referral data comes from the element that was clicked, while the article metrics come
        // from the article element.
        _referralMetrics.setMetrics(clickedOnCollectionElement, ReferralMetrics.GestureType.CLICK);
        trackArticleEvent("ArticleClick", articleCollectionElement, false);
    }

    /**
     * Track an article viewed.
     */
    public void trackView(CollectionElement collectionElement) {
        // The only event sent as a state. It does not update referral metrics, so it carries
        // whatever the last scroll or click stored.
        trackArticleEvent("ArticleView", collectionElement, true);
    }

    /**
     * Track the article being previewed
     *
     * @param contentElement the content element for the article
     * @param dwellTime how long the article was visible before it was unloaded
     */
    public void trackPreview (ContentElement contentElement, double dwellTime) {
        // instanceof is false for null, so a null element falls through to the log.
        if (contentElement instanceof Article) {

            ContentMetrics contentMetrics = new ContentMetrics();
            contentMetrics.setMetrics(contentElement);

            MeteredMetrics meteredMetrics = new MeteredMetrics();
            meteredMetrics.setDwellTime(dwellTime);

            if (contentElement.isAd()) {
                AdMetrics adMetrics = new AdMetrics();
                adMetrics.setMetrics(contentElement);
                // Later maps win on duplicate keys, so metered metrics override the earlier ones.
                _tracker.trackAction("ArticlePreview", adMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
            } else {
                ArticleMetrics articleMetrics = new ArticleMetrics();
                articleMetrics.setMetrics(contentElement);
                _tracker.trackAction("ArticlePreview", articleMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
            }

        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }

    /**
     * Track a user article social share action
     *
     * @param collectionElement the article collection element
     * @param shareChannel       channel that was shared on
     */
    public void trackSocialShare(CollectionElement collectionElement, String shareChannel) {
        ContentElement contentElement = null;
        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        // A null collectionElement leaves contentElement null, which fails this check, so nothing
        // is sent and nothing is logged.
        if (contentElement instanceof Article) {

            ShareMetrics shareMetrics = new ShareMetrics();
            shareMetrics.setMetrics(shareChannel);

            ArticleMetrics articleMetrics = new ArticleMetrics();
            articleMetrics.setMetrics(contentElement);

            // Only social shares carry app metrics, keyed by the project id.
            AppMetrics appMetrics = new AppMetrics(_settingsService.getProjectId());

            _tracker.trackAction("SocialShare", shareMetrics.getMapForObject(), articleMetrics.getMapForObject(), _referralMetrics.getMapForObject(), appMetrics.getMapForObject());
        }
    }

    /**
     * Track an article impression.
     * @param collectionElement the collection element that is an article
     */
    public void trackImpression(CollectionElement collectionElement) {
        trackArticleEvent("ArticleImpression", collectionElement, false);
    }

    //---- Private Methods

    /**
     * Used to track article related events
     *
     * @param eventName the tracking event name
     * @param collectionElement the collection element that is an article
     * @param trackAsState whether to send this as trackState or trackAction
     */
    private void trackArticleEvent(String eventName, CollectionElement collectionElement, boolean trackAsState) {

        ContentMetrics contentMetrics = new ContentMetrics();
        contentMetrics.setMetrics(collectionElement);

        SearchMetrics searchMetrics = new SearchMetrics();
        searchMetrics.setData("term", _searchEvents.getSearchTerm());
        if (collectionElement != null) {
            // The position is 1-based, so index 0 reports position 1.
            searchMetrics.setSearchPosition(collectionElement.getIndex() + 1);
        }

        ContentElement<?> contentElement = null;
        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        if (contentElement instanceof Article) {
            String pageName;
            Map<String, Object> metrics;
            if (contentElement.isAd()) {
                AdMetrics adMetrics = new AdMetrics();
                adMetrics.setMetrics(contentElement);
                pageName = adMetrics.getPageName();
                // collectionElement is non-null here, because contentElement was taken from it and
                // passed instanceof.
                if (collectionElement.getCollection().isSearch()) {
                    // The cached search state is reset and updated before
                    // _collectionEvents.getStateData() is read for this payload.
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
                    metrics = AnalyticsTracker.combineMetrics(adMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), searchMetrics.getMapForObject());
                } else {
                    metrics = AnalyticsTracker.combineMetrics(adMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
                }
            } else {
                ArticleMetrics articleMetrics = new ArticleMetrics();
                articleMetrics.setMetrics(contentElement);
                pageName = articleMetrics.getPageName();
                if (collectionElement.getCollection().isSearch()) {
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
                    metrics = AnalyticsTracker.combineMetrics(articleMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject(), searchMetrics.getMapForObject());
                } else {
                    // Like the ad branch, non-search articles send referral but not search
                    // metrics.
                    metrics = AnalyticsTracker.combineMetrics(articleMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
                }
            }

            // trackAsState is true only for ArticleView. The page name then comes from the ad or
            // article metrics.
            if (trackAsState) {
                _tracker.trackState(eventName, pageName, metrics);
            } else {
                _tracker.trackAction(eventName, metrics);
            }

        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }
}
