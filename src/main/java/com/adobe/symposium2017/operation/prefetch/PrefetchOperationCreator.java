/*
 * Decides whether a card needs prefetching and, if so, has the operation factory build a
 * PrefetchCardOperationList for it. The card's element name is captured at construction and used
 * for every log line and for getStringForLogging. create inspects the card's current content
 * element each time it is called.
 */
package com.adobe.symposium2017.operation.prefetch;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationCreator;
import com.adobe.symposium2017.operation.OperationFactory;

/**
 * Creates the prefetch operation for a card, or none if the card's content element is neither
 * an Article nor a Collection.
 */
public class PrefetchOperationCreator implements OperationCreator {
    private final OperationFactory _operationFactory;
    private final String _cardName;
    private final Card _card;

    public PrefetchOperationCreator(OperationFactory operationFactory, Card card) {
        _operationFactory = operationFactory;
        _card = card;
        // The name is read once here, so logs keep showing this name even if the card's element
        // changes later.
        _cardName = _card.getContentElement().getName();
    }

    @Override
    public Operation create() {
        ContentElement<?> contentElement = _card.getContentElement();
        // Only Articles and Collections are prefetched; any other element type gets no operation.
        if (contentElement instanceof Article || contentElement instanceof Collection) {
            DpsLog.v(DpsLogCategory.PREFETCH, "Building operation to prefetch card \"%s\"", _cardName);
            return _operationFactory.createPrefetchCardOperationsList(_card);
        } else {
            DpsLog.v(DpsLogCategory.PREFETCH, "Not prefetching content for %s card \"%s\"", contentElement.getClass().getSimpleName(), _cardName);
            // A null return means nothing to run, so callers of create must handle null.
            return null;
        }
    }

    @Override
    public String getStringForLogging() {
        return _cardName;
    }
}
