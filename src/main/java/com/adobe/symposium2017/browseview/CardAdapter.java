/*
 * Feeds a RecyclerView from a CardMatrix, giving one item per card plus one trailing item shown as
 * a spinning-wheel view. Each position's view type encodes both the kind of view and a template
 * index. onCreateViewHolder decodes it to build an image card, an HTML card or the spinner, and
 * looks up a distilled template set earlier through setDistilledTemplates. When the matrix signals
 * added cards, a handler posts to the UI thread to notify the insertions and refresh the cached
 * count. Created holders are tracked weakly so destroyAdapter can detach cards from their views.
 */
package com.adobe.symposium2017.browseview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.browseview.view.BrowseView;
import com.adobe.symposium2017.browseview.view.CardView;
import com.adobe.symposium2017.browseview.view.HtmlCardView;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.CardMatrix;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * Card count last reported to the RecyclerView. It lags the matrix until the insertion handler
     * runs on the UI thread, and getItemCount and getItemViewType both use it to place the
     * spinner.
     */
    private int _count = 0;
    /**
     * Keyed by template index. It must be set before onCreateViewHolder builds an image or HTML
     * card, since it is read there without a null check.
     */
    private SparseArray<DistilledCardTemplate> _distilledTemplates = null;
    private final CardMatrix _cardMatrix;
    private final CollectionContext _collectionContext;
    private final CollectionElement _collectionElement;
    private final Collection _collection;
    private final ThreadUtils _threadUtils;
    private boolean _isDestroyed = false;
    private final ViewFactory _viewFactory;
    /**
     * Backed by a WeakHashMap, so holders the RecyclerView drops can be collected rather than kept
     * alive by this set.
     */
    private final Set<ViewHolder> _viewHolders = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }

    public CardAdapter(CardMatrix cardMatrix, CollectionContext collectionContext,
                       CollectionElement collectionElement, Collection collection, ThreadUtils threadUtils, ViewFactory viewFactory)
    {
        if (cardMatrix == null){
            throw new IllegalArgumentException("The CardMatrix provided to the CardAdapter cannot be null");
        }
        _cardMatrix = cardMatrix;
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _collection = collection;
        _threadUtils = threadUtils;
        _viewFactory = viewFactory;

        // The count is taken before subscribing, so the handler's first notification starts at the
        // cards added after this point.
        _count = _cardMatrix.getCount();
        _cardMatrix.getCardsAddedSignal().add(_cardsInsertedHandler);
    }

    public void setDistilledTemplates(SparseArray<DistilledCardTemplate> distilledTemplates){
        _distilledTemplates = distilledTemplates;
    }

    public CardMatrix getCardMatrix(){
        return _cardMatrix;
    }

    /**
     * Marks the adapter destroyed and clears the card on every still-reachable holder whose view
     * is a CardView. Later create or bind calls only log an error and then carry on.
     */
    public void destroyAdapter(){

        _isDestroyed = true;

        for ( ViewHolder viewHolder : _viewHolders) {
            if (viewHolder != null && viewHolder.itemView instanceof CardView) {
                ((CardView)viewHolder.itemView).setCard(null);
            }
        }
    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        if (_isDestroyed){
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be creating new view holders.");
        }

        ViewHolder viewHolder = null;

        // Decodes the type from getItemViewType: zero or more is an image card with that template
        // index, -1 is the trailing spinner, and -2 or less is an HTML banner whose index is
        // -viewType - 2, so -5 gives index 3.
        if (viewType >= 0){
            ImageCardView view = _viewFactory.createImageCardView(parent);
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(viewType);
            if (distilledTemplate != null){
                view.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown viewType specified: %d, %s", viewType, _collection.getName());
            }
            viewHolder = new ViewHolder(view);
        } else if (viewType == -1) {
            View view = _viewFactory.createSpinningWheelCardView(parent);
            viewHolder = new ViewHolder(view);
        } else if (viewType <= -2){
            // The parent is cast, so HTML cards require the RecyclerView to be a BrowseView.
            HtmlCardView view = _viewFactory.createHtmlCardView((BrowseView) parent);
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(-viewType - 2);
            if (distilledTemplate != null){
                view.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown ViewType specified: " + viewType);
            }
            viewHolder = new ViewHolder(view);
        }

        _viewHolders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CardAdapter.ViewHolder viewHolder, int position) {

        if (_isDestroyed){
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be binding data.");
        }

        Card card;
        // The trailing spinner position has no card, so nothing is bound there; views that are not
        // a CardView are also left untouched.
        if (position < _cardMatrix.getCount()){
            card = _cardMatrix.get(position);

            if (viewHolder.itemView instanceof CardView) {
                CardView cardView = (CardView) viewHolder.itemView;
                cardView.setParentCollectionElement(_collectionElement);
                cardView.setCollectionContext(_collectionContext);
                cardView.setCard(card);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item past the cards holds the spinner.
        return _count + 1;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        return _collection;
    }

    @Override
    public int getItemViewType(int position) {

        // Returned only when no matrix is present.
        int result = Integer.MIN_VALUE;
        if (_cardMatrix != null){
            // The position equal to the cached count is the spinner slot.
            if (position == _count){
                result = -1;
            }
            else {
                ContentElement<?> contentElement = _cardMatrix.get(position).getContentElement();
                if (contentElement instanceof DynamicBanner) {
                    // Banner types are shifted below -1 so they never collide with the spinner or
                    // image types; template index 3 gives -5.
                    result = -_cardMatrix.get(position).getTemplate().getIndex() - 2;
                } else {
                    result = _cardMatrix.get(position).getTemplate().getIndex();
                }
            }
        }
        return result;
    }

    private final Signal.Handler<Integer> _cardsInsertedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(final Integer data) {

            // The signal may fire off the UI thread, so RecyclerView notifications and the _count
            // update are moved onto it.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Notifies each position from the old count through the dispatched value
                    // inclusive; with _count 10 and data 12, positions 10, 11 and 12 are reported.
                    // _count is then re-read from the matrix rather than derived from data.
                    for (int i = _count; i <= data; i++){
                        notifyItemInserted(i);
                    }
                    _count = _cardMatrix.getCount();
                }
            });
        }
    };
}
