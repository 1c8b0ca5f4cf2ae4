package com.adobe.symposium2017.collectionview.controller;

/**
 * Where a collection should load its elements: at the element with the given entity name, or at
 * the start of the collection when the name is null.
 */
public class LoadAtTarget {
    private final String _elementName;

    public LoadAtTarget(String elementName) {
        _elementName = elementName;
    }

    /**
     * @return the entity name of the element that must be loaded, or null for the first page.
     */
    public String getElementName() {
        return _elementName;
    }

    @Override
    public String toString() {
        return "LoadAtTarget(" + _elementName + ")";
    }
}
