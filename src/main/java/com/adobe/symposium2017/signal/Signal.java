/*
 * Lets handlers receive dispatched data on every dispatch (add) or on one dispatch (addOnce).
 */
package com.adobe.symposium2017.signal;

public interface Signal<T>
{
    void add(Handler<T> handler);

    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);

    void removeAll();

    interface Handler<T>
    {
        void onDispatch(T data);
    }
}
