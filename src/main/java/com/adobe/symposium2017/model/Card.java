package com.adobe.symposium2017.model;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.joins.CollectionElement;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * One card of a browse page: a collection element placed in the {@link CardMatrix}. It is stored
 * with the matrix, keeping only the element's id; the element is loaded again on first use.
 */
public class Card implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient CollectionElement _collectionElement;
    private final int _collectionElementId;
    private CardMatrix.MatrixIndex _location;

    public Card(CollectionElement collectionElement) {
        _collectionElement = collectionElement;
        _collectionElementId = collectionElement.getId();
    }

    public synchronized CollectionElement getCollectionElement() {
        if (_collectionElement == null) {
            try {
                synchronized (CollectionElement.DATABASE_LOCK) {
                    _collectionElement = CollectionElement.getDao().queryForId(_collectionElementId);
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the CollectionElement of a card");
            }
        }
        return _collectionElement;
    }

    public ContentElement<?> getContentElement() {
        CollectionElement element = getCollectionElement();
        return element == null ? null : element.getContentElement();
    }

    public CardTemplate getTemplate() {
        CollectionElement element = getCollectionElement();
        return element == null ? null : element.getCardTemplate();
    }

    /**
     * The cell of the card's top-left corner, null until it is placed.
     */
    public CardMatrix.MatrixIndex getLocation() {
        return _location;
    }

    void setLocation(CardMatrix.MatrixIndex location) {
        _location = location;
    }
}
