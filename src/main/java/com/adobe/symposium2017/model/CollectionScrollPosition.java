/*
 * Records which part of a collection is on screen: a left and a right index bounding the visible
 * window, a focus index inside it, the focused entity's name and, when known, the chunk and the
 * list of visible elements. The one-argument constructor records only the name, while the full
 * constructor requires both the chunk and the element list. Lookups by viewable index or by name
 * run against that list and give null or -1 when it is absent. Equality, hashing and serialization
 * all depend on the focus entity name.
 */
package com.adobe.symposium2017.model;

import android.annotation.SuppressLint;

import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Defines the scroll position of an entity
 * A scroll position stores at least a focus index, along with both a left and right index
 */
public class CollectionScrollPosition extends ScrollPosition {

    private static final long serialVersionUID = 304L;


    /**
     * These indices are positions in _viewableElements, as getFocusElement shows by passing the
     * focus index to getElementAtViewableIndex.
     */
    private int _leftIndex = 0;
    private int _rightIndex = 0;
    private int _focusIndex = 0;
    private String _focusEntityName = null;

    private List<CollectionElement> _viewableElements;
    private ISignalingPagedChunk _chunk;

    public CollectionScrollPosition(String focusEntityName) {
        super();
        _focusEntityName = focusEntityName;
    }

    /**
     * The indices are stored without checking their order; isValid reports whether they form a
     * proper window.
     */
    public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String
            focusEntityName, ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
        if (chunk == null) {
            throw new IllegalArgumentException("Chunk must not be null. If we don't know the full position, use the" +
                    " other constructor.");
        }
        if (viewableElements == null) {
            throw new IllegalArgumentException("Viewable elements must not be null. If we don't know the full " +
                    "position, use the other constructor.");
        }
        _leftIndex = leftIndex;
        _rightIndex = rightIndex;
        _focusIndex = focusIndex;
        _focusEntityName = focusEntityName;
        _chunk = chunk;
        _viewableElements = viewableElements;
    }

    public int getLeftIndex() {
        return _leftIndex;
    }

    /**
     * The index of the rightmost visible element
     */
    public int getRightIndex() {
        return _rightIndex;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    public String getFocusEntityName() {
        return _focusEntityName;
    }

    public CollectionElement getFocusElement() {
        return getElementAtViewableIndex(_focusIndex);
    }

    public CollectionElement getElementAtViewableIndex(int viewableIndex) {
        CollectionElement rv = null;
        // A missing list or an out-of-range index gives null, e.g. index 3 with three elements, or
        // -1.
        if (_viewableElements != null && viewableIndex >= 0 && viewableIndex < _viewableElements.size()) {
            rv = _viewableElements.get(viewableIndex);
        }
        return rv;
    }

    public ISignalingPagedChunk getChunk () {
        return _chunk;
    }

    public List<CollectionElement> getViewableElements() {
        return _viewableElements;
    }

    /**
     * Returns the position of the first element whose content name matches, e.g. names a, b, c
     * with "b" gives 1. A null name, a missing list or no match gives -1.
     */
    public int getViewablePosition(String compareEntityName) {
        int returnValue = -1;
        if (compareEntityName != null && _viewableElements != null) {
            int index = 0;
            for (CollectionElement collectionElement : _viewableElements) {
                CollectionElement e = collectionElement;
                if (compareEntityName.equals(e.getContentElement().getName())) {
                    returnValue = index;
                    break;
                }
                index++;
            }
        }
        return returnValue;
    }

    @Override
    public boolean equals(Object o)  {
        if (this == o) {
            return true;
        }
        CollectionScrollPosition sp = null;
        if (o instanceof CollectionScrollPosition) {
            sp = (CollectionScrollPosition) o;
        }
        // The chunk and element list are left out of the comparison, and the two names match when
        // both are null or when they are equal.
        return sp != null && sp._leftIndex == _leftIndex && sp._rightIndex == _rightIndex && sp._focusIndex ==
                _focusIndex && (sp._focusEntityName == _focusEntityName || _focusEntityName != null && _focusEntityName
                .equals(sp._focusEntityName));
    }

    @Override
    public boolean equalsIntervalIndexWindow( ScrollPosition other ){
        if (other instanceof CollectionScrollPosition) {
            CollectionScrollPosition o = (CollectionScrollPosition) other;
            // Unlike equals, the focus index is ignored, so moving the focus inside the same
            // window with the same entity name still compares equal.
            return _leftIndex == o._leftIndex && _rightIndex == o._rightIndex &&
                            (o._focusEntityName == _focusEntityName || (_focusEntityName != null &&
                                    _focusEntityName.equals( o._focusEntityName )) );

        }
        return false;
    }

    @Override
    public boolean isValid() {
        // For example, left 2, focus 3 and right 5 is valid, while focus 6 with the same bounds is
        // not.
        return _leftIndex <= _focusIndex && _focusIndex <= _rightIndex;
    }

    @Override
    public int hashCode() {
        // Only the name is hashed. This stays consistent with equals, since equal positions always
        // have equal names, and a null name hashes to -1.
        return _focusEntityName == null ? -1 : _focusEntityName.hashCode();
    }

    /**
     * Only the version number and the name are written, so the indices, chunk and element list are
     * not carried through serialization. A null name is written as "".
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeUTF( _focusEntityName == null ? "" : _focusEntityName);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Version written by writeObject, not checked
        in.readLong();

        _focusEntityName = in.readUTF();
        // Turns the "" that writeObject writes for null back into null, so a name that was empty
        // before writing also comes back as null.
        if (Strings.isNullOrEmpty( _focusEntityName )){
            _focusEntityName = null;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s: Left: %d, Right: %d, Focus: %d, Focus entity name: %s",
                getClass().getSimpleName(), _leftIndex, _rightIndex, _focusIndex, _focusEntityName);
    }
}
