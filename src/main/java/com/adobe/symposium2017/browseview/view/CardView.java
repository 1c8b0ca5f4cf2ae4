/*
 * Base class for the cards drawn in the browse grid. It holds a card with its parent collection
 * element, collection context and distilled template, and tracks whether the card's download has
 * finished. `setCard` clears that flag whenever a different card is assigned. Because
 * `setDownloadComplete` is protected, completion is reported from subclasses, and the listener
 * hears only a false-to-true change. `dispatchDraw` paints the four template borders over the
 * children once the template is initialized, so a template must be set before the first draw.
 */
package com.adobe.symposium2017.browseview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.joins.CollectionElement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CardView extends ViewGroup {

    protected Context _context;

    // collection element this card belongs to
    protected CollectionElement _parentCollectionElement = null;

    protected CollectionContext _collectionContext = null;

    protected Card _card;
    protected DistilledCardTemplate _distilledTemplate = null;
    /**
     * Volatile, so a listener set on one thread is seen by whichever thread reports completion.
     */
    private volatile CardViewListener _cardViewListener = null;
    private final AtomicBoolean _isDownloadDone = new AtomicBoolean(false);

    public CardView(Context context) {
        super(context);
        _context = context;
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public void setParentCollectionElement(CollectionElement parentCollectionElement) {
        _parentCollectionElement = parentCollectionElement;
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public abstract void setDistilledTemplate(DistilledCardTemplate template);

    public void setCard(Card card) {
        // Compares by identity: assigning the same card again keeps the download flag, while a new
        // card resets it to false.
        if (card != _card) {
            setDownloadComplete(false);
        }
        this._card = card;
    }

    public Card getCard() {
        return _card;
    }

    public void setCardViewListener(final CardViewListener listener) {
        this._cardViewListener = listener;
    }

    protected void setDownloadComplete(final boolean isComplete) {
        // `compareAndSet(!isComplete, isComplete)` lets only a real change through. Calling it
        // with true when the flag is already true neither logs nor notifies again.
        if (_isDownloadDone.compareAndSet(!isComplete, isComplete)) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] CardView.setDownloadComplete(%b)", hashCode(), isComplete);

            // Only completion notifies. A reset to false is logged but not reported, and without a
            // listener the event is lost.
            if (_cardViewListener != null && isComplete) {
                _cardViewListener.onDownloadDone();
            }
        }
    }

    public boolean isDownloadDone() {
        return _isDownloadDone.get();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the borders are painted over them.
        super.dispatchDraw(canvas);

        // draw border
        if(_distilledTemplate.initialized) {
            int width = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();
            Paint p = new Paint();

            // right
            p.setColor(_distilledTemplate.borderRight.color);
            // Each border is a rectangle `stroke` pixels thick along one edge, so adjacent borders
            // overlap at the corners.
            canvas.drawRect(width - _distilledTemplate.borderRight.stroke, 0, width, height, p);

            // left
            p.setColor(_distilledTemplate.borderLeft.color);
            canvas.drawRect(0, 0, _distilledTemplate.borderLeft.stroke, height, p);

            // bottom
            p.setColor(_distilledTemplate.borderBottom.color);
            canvas.drawRect(0, height - _distilledTemplate.borderBottom.stroke, width, height, p);

            // top
            p.setColor(_distilledTemplate.borderTop.color);
            canvas.drawRect(0, 0, width, _distilledTemplate.borderTop.stroke, p);
        }
    }


    public interface CardViewListener {
        void onDownloadDone();
    }
}
