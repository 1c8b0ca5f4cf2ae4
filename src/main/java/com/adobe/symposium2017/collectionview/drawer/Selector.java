package com.adobe.symposium2017.collectionview.drawer;

import com.adobe.symposium2017.signal.SignalFactory;

/**
 * Holds the currently selected item and dispatches a signal when it changes.
 */
public class Selector<T> {

    // The selected item
    private T _selection = null;

    private final SignalFactory.SignalImpl<T> _changeSignal;

    public Selector(SignalFactory signalFactory) {
        _changeSignal = signalFactory.createSignal();
    }

    public boolean isSelected(T item) {
        // A null item is never reported as selected, even when nothing is selected.
        return (item != null) ? item.equals(_selection) : false;
    }

    /**
     * Set selected item and call change observer
     *
     * @param item The new value of selection.
     */
    public void setSelection(T item) {
        // This compares references, not equals(). An equal but distinct object still replaces the
        // selection and dispatches. Passing null clears the selection and dispatches null.
        if (item != _selection) {
            _selection = item;
            _changeSignal.dispatch(_selection);
        }
    }

    public T getSelection() {
        return _selection;
    }
}
