/*
 * Builds signals whose handlers are kept in a WeakHashMap that maps each handler to a once flag.
 * add, addOnce, remove and removeAll lock the signal while they change the map. dispatch copies
 * the handlers under the same lock, drops the once-only handlers there, then calls each copied
 * handler outside the lock. The factory holds no state of its own and is marked @Singleton.
 */
package com.adobe.symposium2017.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory
{
    /**
     * A convenience implementation of a signal with some default behavior.
     */
    public static class SignalImpl<T> implements Signal<T>
    {
        /**
         * Keys are weak, so a handler that nothing else references can be collected and then stops
         * receiving dispatches; callers must keep their own reference. A value of true means the
         * handler was registered through addOnce.
         */
        private WeakHashMap<Signal.Handler<T>, Boolean> _listeners;

        private SignalImpl()
        {
            _listeners = new WeakHashMap<Signal.Handler<T>, Boolean>();
        }

        @Override
        public void add(Signal.Handler<T> handler) {
            synchronized (this) {
                // Putting a handler that is already registered replaces its flag, so add after
                // addOnce makes it permanent and addOnce after add makes it one-shot.
                _listeners.put(handler, false);
            }
        }

        @Override
        public void addOnce(Signal.Handler<T> handler) {
            synchronized (this) {
                _listeners.put(handler, true);
            }
        }

        @Override
        public void remove(Signal.Handler<T> handler) {
            synchronized (this) {
                _listeners.remove(handler);
            }
        }

        @Override
        public void removeAll() {
            synchronized (this) {
                _listeners.clear();
            }
        }

        /**
         * Handlers run outside the lock, so a handler may add or remove handlers, including
         * itself, without touching the map while it is being iterated; such changes apply from the
         * next dispatch. Call order follows the hash map, not the order of registration.
         */
        public void dispatch(T data) {
            List<Signal.Handler<T>> listenersClone = new ArrayList<Signal.Handler<T>>();
            synchronized (this) {
                Set<Map.Entry<Signal.Handler<T>, Boolean>> entrySet = _listeners.entrySet();
                for (Iterator<Map.Entry<Signal.Handler<T>, Boolean>> it = entrySet.iterator();
                        it.hasNext();) {
                    Map.Entry<Signal.Handler<T>, Boolean> entry = it.next();
                    listenersClone.add(entry.getKey());
                    // A once-only handler is removed before any handler runs, so it fires at most
                    // once even if a handler dispatches again or another thread dispatches at the
                    // same time.
                    if (entry.getValue()) {
                        it.remove();
                    }
                }
            }

            for (Signal.Handler<T> handler : listenersClone)
            {
                handler.onDispatch(data);
            }
        }
    }

    @Inject
    public SignalFactory()
    {

    }

    /**
     * Each call returns a new, separate signal with no handlers.
     */
    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }
}
