/*
 * Records one property change: the changed object, the property name, old and new values, and an
 * optional origin, all in final fields. The static createList helpers wrap a single change in a
 * new ArrayList for code that takes a list of changes.
 */
package com.adobe.symposium2017.signal;

import java.util.ArrayList;
import java.util.List;

public class PropertyChange<T>
{
    private final T _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;
    private final Object _origin;
    /**
     * Same as the five-argument form, with a null origin.
     */
    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue,
            Object newValue)
    {
        return createList(changedObject, propertyName, oldValue, newValue, null);
    }

    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue,
            Object newValue, Object origin)
    {
        // Construct a list with a single item.
        // A consuming class that requires more than one can add items to the list further if needed.
        List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
        changeList.add(new PropertyChange<T>(changedObject,
                propertyName, oldValue, newValue, origin));

        return changeList;
    }

    /**
     * No argument is checked, so any of them may be null.
     */
    public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin)
    {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
        _origin = origin;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }

    public Object getOrigin()
    {
        return _origin;
    }
}
