package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.BannerMetrics;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single shared instance, so the referral and collection state it reads is the same state that
 * CollectionEvents updates.
 */
@Singleton
public class BannerEvents {
    @Inject
    AnalyticsTracker _tracker;

    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ReferralMetrics _referralMetrics;

    private BannerMetrics _bannerMetrics = new BannerMetrics();

    @Inject
    public BannerEvents() {
    }

    /**
     * Tracks the tap on a banner item.
     * @param clickedElement The banner item tapped.
     * @param sourceCollectionElement The element in the collection the banner was launched from. This is used
     *                                to populate the referral tracking values.
     */
    public void trackClick(CollectionElement clickedElement, CollectionElement sourceCollectionElement) {
        BannerMetrics clickMetrics = new BannerMetrics();
        clickMetrics.setMetrics(clickedElement);
        // Overwrites the shared referral state with the source element and a CLICK gesture before
        // the event is sent, so later impressions report this referral.
        _referralMetrics.setMetrics(sourceCollectionElement, ReferralMetrics.GestureType.CLICK);
        // The collection context comes from the cached collection metrics, so the click is
        // reported against the collection that was last opened or viewed.
        _tracker.trackAction("BannerClick", clickMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }

    /**
     * Tracks the impression of a banner item
     * @param collectionElement The banner item making an appearance on the screen.
     */
    public void trackImpression(CollectionElement collectionElement) {
        BannerMetrics _bannerMetrics = new BannerMetrics();
        _bannerMetrics.setMetrics(collectionElement);
        // Impressions reuse whatever referral values the last click or scroll left; they never set
        // them.
        _tracker.trackAction("BannerImpression", _bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }
}
