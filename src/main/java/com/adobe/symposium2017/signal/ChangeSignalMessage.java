/*
 * A signal message that also records the value held before the change.
 */
package com.adobe.symposium2017.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T>
{
    private T _oldValue;
    public ChangeSignalMessage(T oldValue, T value, Object sender) {
        super(value, sender);
        _oldValue = oldValue;
    }
}
