package com.adobe.symposium2017.model;

import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a browse page: a fixed number of columns and as many rows as the cards need. Each
 * card covers width x height cells of its template (width -1 is the full row). Cards are kept in
 * the order they were placed, which is the adapter order.
 */
public class CardMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A cell position.
     */
    public static class MatrixIndex implements Serializable {
        private static final long serialVersionUID = 1L;
        public int row;
        public int column;

        public MatrixIndex(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final int _width;
    private final List<Card[]> _rows = new ArrayList<>();
    private final List<Card> _cards = new ArrayList<>();
    private transient SignalFactory.SignalImpl<Integer> _cardsAddedSignal;

    public CardMatrix(int width) {
        _width = width;
    }

    public int getWidth() {
        return _width;
    }

    /**
     * Number of rows that hold at least one card.
     */
    public synchronized int getHeight() {
        return _rows.size();
    }

    public synchronized int getCount() {
        return _cards.size();
    }

    public synchronized Card get(int index) {
        return _cards.get(index);
    }

    public synchronized void clear() {
        _rows.clear();
        _cards.clear();
    }

    /**
     * The first empty cell, scanning rows top to bottom; placement of the next page starts there.
     */
    public synchronized MatrixIndex getNextPagingIndex() {
        for (int row = 0; row < _rows.size(); row++) {
            for (int column = 0; column < _width; column++) {
                if (_rows.get(row)[column] == null) {
                    return new MatrixIndex(row, column);
                }
            }
        }
        return new MatrixIndex(_rows.size(), 0);
    }

    public synchronized boolean canFit(int row, int column, Card card) {
        int width = cardWidth(card);
        if (row < 0 || column < 0 || column + width > _width) {
            return false;
        }
        for (int r = row; r < row + cardHeight(card) && r < _rows.size(); r++) {
            for (int c = column; c < column + width; c++) {
                if (_rows.get(r)[c] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Places the card with its top-left corner at the cell; the caller checks canFit first.
     */
    public synchronized void add(int row, int column, Card card) {
        int height = cardHeight(card);
        while (_rows.size() < row + height) {
            _rows.add(new Card[_width]);
        }
        int end = Math.min(_width, column + cardWidth(card));
        for (int r = row; r < row + height; r++) {
            for (int c = column; c < end; c++) {
                _rows.get(r)[c] = card;
            }
        }
        card.setLocation(new MatrixIndex(row, column));
        _cards.add(card);
    }

    /**
     * Tells the listeners that cards were added, with the index of the last card.
     */
    public void notifyApplyDone() {
        ((SignalFactory.SignalImpl<Integer>) getCardsAddedSignal()).dispatch(getCount() - 1);
    }

    public synchronized Signal<Integer> getCardsAddedSignal() {
        if (_cardsAddedSignal == null) {
            _cardsAddedSignal = new SignalFactory().createSignal();
        }
        return _cardsAddedSignal;
    }

    private int cardWidth(Card card) {
        CardTemplate template = card.getTemplate();
        int width = template == null ? 1 : template.getWidth();
        return width == -1 ? _width : Math.max(1, Math.min(width, _width));
    }

    private int cardHeight(Card card) {
        CardTemplate template = card.getTemplate();
        return template == null ? 1 : Math.max(1, template.getHeight());
    }
}
