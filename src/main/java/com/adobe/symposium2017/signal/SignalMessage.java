/*
 * Holds a payload together with the object that sent it; the sender is the only value with a
 * getter.
 */
package com.adobe.symposium2017.signal;

public class SignalMessage<T>
{
    private T _data;
    private Object _sender;
    public SignalMessage(T data, Object sender)
    {
        _data = data;
        _sender = sender;
    }

    public Object getSender()
    {
        return _sender;
    }
}
