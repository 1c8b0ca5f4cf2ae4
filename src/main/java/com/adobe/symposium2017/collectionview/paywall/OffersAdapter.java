package com.adobe.symposium2017.collectionview.paywall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeTextView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.entitlement.Offer;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.List;

/**
 * The RecyclerView Adapter for populating the offers list.
 *
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {
    private final ContentElement _element;
    private List<Offer> _offers = null;
    private final BackgroundExecutor _executor;
    private PurchasingService _purchasingService;
    private final boolean _customGesturesEnabled;
    private ChromeCustomization _chromeCustomization;

    /**
     * Constructor.
     * @param element - ContentElement to be bought.
     * @param customGesturesEnabled - if custom gestures are enabled
     * @param entitlementService - provider for Entitlement info
     * @param executor - executor to perform the background work
     * @param chromeCustomization - provider for Chrome UI restyling
     * @param purchasingService - provider for purchasing
     */
    public OffersAdapter(final ContentElement element, final boolean customGesturesEnabled, final EntitlementService entitlementService, final BackgroundExecutor executor, final ChromeCustomization chromeCustomization, final PurchasingService purchasingService) {
        _element = element;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;
        _purchasingService = purchasingService;

        // Starts with the offers already known. A null list yields zero items until setOffers is
        // called.
        _offers = entitlementService.getExistingOffers(_element);
        _chromeCustomization = chromeCustomization;
    }

    /**
     * Set the list of Offers for the item.
     * @param offers - list of Offer available for the Element
     */
    public void setOffers(final List<Offer> offers) {
        // Replaces the whole list and rebinds every item.
        _offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public OffersViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View offersItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offers_item, parent, false);
        return new OffersViewHolder(offersItemView);
    }

    @Override
    public void onBindViewHolder(final OffersViewHolder holder, final int position) {
        // A missing list or an out-of-range position clears the holder so a recycled view does not
        // show a stale offer.
        if (_offers != null && position < _offers.size()) {
            Offer offer = _offers.get(position);

            holder.titleView.setText(offer.label);
            // The description is hidden when it is null or empty.
            holder.descriptionView.setVisibility(Strings.isNullOrEmpty(offer.description) ? View.GONE : View.VISIBLE);
            holder.descriptionView.setText(offer.description);
            holder.priceView.setText(offer.price);
            // Registered on every bind, so recycled views pick up the paywall styling.
            _chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE, holder.titleView, holder.descriptionView, holder.priceView);

            ((OfferItemView)holder.itemView).init(_element, offer, _customGesturesEnabled, _executor, _purchasingService);

        } else {
            holder.titleView.setText(null);
            holder.descriptionView.setVisibility(View.GONE);
            holder.priceView.setText(null);

            DpsLog.e(DpsLogCategory.OFFERS, "Offer does not exist for position %d", position);
        }
    }

    @Override
    public int getItemCount() {
        return (_offers == null ? 0 : _offers.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same single view type.
        return 1;
    }

    /**
     * ViewHolder for the offers RecyclerView.
     */
    public static class OffersViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view for the title label.
         */
        public final ChromeTextView titleView;

        /**
         * The view for the description label.
         */
        public final ChromeTextView descriptionView;

        /**
         * The view for the price label.
         */
        public final ChromeTextView priceView;


        /**
         * Constructor.
         *
         * @param view The View being held.
         */
        public OffersViewHolder(View view) {
            super(view);

            // These casts assume view_offers_item uses ChromeTextView for these ids.
            // onBindViewHolder also casts the root view to OfferItemView.
            this.titleView = (ChromeTextView) view.findViewById(R.id.offers_item_title);
            this.descriptionView = (ChromeTextView) view.findViewById(R.id.offers_item_description);
            this.priceView = (ChromeTextView) view.findViewById(R.id.offers_item_price);
        }
    }
}
