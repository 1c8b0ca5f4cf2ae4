package com.adobe.symposium2017.utils;

import java.util.Iterator;
import java.util.List;

/**
 * Iterator class that first walks the initial index range and then steps
 * outwards from it, alternating between lower and higher indices in the order
 * given by the traversal type.
 * 
 * @param <T> The list type for the iterator
 */
public class DpsIterator<T> implements Iterator<T> {

    private final int _firstInitialIndex;
    private final int _lastInitialIndex;
    private final List<T> _list;
    private final TraversalType _traversalType;
    private final boolean _wrapsAround;

    /**
     * The backward and forward counters hold the lowest and highest index reached so far on each
     * side of the initial range.
     */
    private int _currentIndex = 0;
    private int _backwardCounter = 0;
    private int _forwardCounter = 0;
    /**
     * Counts outward steps. Its parity picks the side, and it caps the walk.
     */
    private int _numIterations = 0;

    public enum TraversalType {
        OUTWARD_HIGH_INDEX_FIRST, OUTWARD_LOW_INDEX_FIRST
    }

    /**
     * Construct a DpsIterator instance
     * 
     * @param list The list of items the Iterator is operating over.
     * @param firstInitialIndex The first index in the initial set
     * @param lastInitialIndex The last index in the initial set.
     * @param traversalType The type of iteration style
     * @param wrapsAround If true, traversal through the list will continue from the opposite end of the iterator when
     *            the end is reached.
     */
    private DpsIterator(
            List<T> list,
            int firstInitialIndex,
            int lastInitialIndex,
            TraversalType traversalType,
            boolean wrapsAround) {

        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        }

        // An empty list skips bounds checks. hasNext is then false at once, since any index fails
        // against size 0.
        if (!list.isEmpty()) {
            // don't do index bounds checks on empty lists
            if (firstInitialIndex < 0 || firstInitialIndex >= list.size()) {
                throw new IllegalArgumentException("First index " + firstInitialIndex
                        + " is not contained within the list size " + list.size());
            }

            if (lastInitialIndex < 0 || lastInitialIndex >= list.size()) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex
                        + " is not contained within the list size " + list.size());
            }

            if (lastInitialIndex < firstInitialIndex) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex
                        + " must be greater than or equal to first index " + firstInitialIndex);
            }
        }

        _firstInitialIndex = firstInitialIndex;
        _lastInitialIndex = lastInitialIndex;

        _list = list;
        _currentIndex = _backwardCounter = _firstInitialIndex;
        _forwardCounter = _lastInitialIndex;
        _traversalType = traversalType;
        _wrapsAround = wrapsAround;
    }

    /**
     * Convenience constructor for when only a single index needs to be traversed.
     * 
     * @param list The list of items.
     * @param initialIndex The initial index.
     * @param traversalType The type of iteration style.
     * @param wrapsAround If true, traversal through the list will continue from the opposite end of the iterator when
     *            the end is reached.
     */
    public DpsIterator(List<T> list, int initialIndex, TraversalType traversalType, boolean wrapsAround) {
        this(list, initialIndex, initialIndex, traversalType, wrapsAround);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        // Any index outside the list, including the -1 end marker, ends the iteration.
        return _currentIndex >= 0 && _currentIndex < _list.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#next()
     */
    @Override
    public T next() {
        final T next = _list.get(_currentIndex);

        // Inside the initial range, indices go up one by one. From the last initial index onward
        // the walk moves outward.
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            ++_currentIndex;
        } else {
            switch (_traversalType) {
                case OUTWARD_LOW_INDEX_FIRST:
                case OUTWARD_HIGH_INDEX_FIRST:
                    // Stops once every element outside the initial range has been visited. For size
                    // 5, start 2, low first, no wrap, the order is 2, 1, 3, 0, 4.
                    _currentIndex = _numIterations >= _list.size() - (_lastInitialIndex - _firstInitialIndex + 1)
                            ? -1 : getNextIndex();
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
            }
        }

        return next;
    }

    private int getNextIndex() {
        int nextIndex;
        switch (_traversalType) {
            case OUTWARD_LOW_INDEX_FIRST:
                // Even steps go down and odd steps go up, so low-first alternates starting below
                // the range.
                if (_numIterations++ % 2 == 0) {
                    nextIndex = --_backwardCounter;
                } else {
                    nextIndex = ++_forwardCounter;
                }
                break;
            case OUTWARD_HIGH_INDEX_FIRST:
                if (_numIterations++ % 2 == 0) {
                    nextIndex = ++_forwardCounter;
                } else {
                    nextIndex = --_backwardCounter;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }

        // Without wrapping, a step past one end goes to the other side instead. Once both sides
        // are exhausted the index is out of range and hasNext turns false.
        if (nextIndex < 0) {
            if (_wrapsAround) {
                // Wraps a negative index, e.g. -1 in a list of 5 becomes 4.
                nextIndex += _list.size();
            } else {
                nextIndex = ++_forwardCounter;
            }
        } else if (nextIndex >= _list.size()) {
            if (_wrapsAround) {
                // Wraps past the end, e.g. 5 in a list of 5 becomes 0.
                nextIndex = nextIndex % _list.size();
            } else {
                nextIndex = --_backwardCounter;
            }
        }

        return nextIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    /**
     * @return The next index that will be iterated on or -1 if there are no elements remaining.
     */
    public int getIndexOfNextItem() {
        return hasNext() ? _currentIndex : -1;
    }
}
