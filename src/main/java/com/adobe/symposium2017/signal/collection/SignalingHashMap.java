/*
 * A ConcurrentHashMap that sends affected values on _addSignal after put and putAll, and on
 * _removeSignal after clear and after a remove that found its key. Like its base class, it rejects
 * null keys and values. clone gives a plain HashMap snapshot that sends no signals.
 */
package com.adobe.symposium2017.signal.collection;

import com.adobe.symposium2017.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Works like a HashMap, but signals when items are added and removed.
 */
public class SignalingHashMap<K, V> extends ConcurrentHashMap<K, V> {
	private static final long serialVersionUID = 6199928296346095212L;

	@Inject
    static SignalFactory _signalFactory;

	/**
	 * Both signals come from the static _signalFactory, which must be injected before any map is
	 * created.
	 */
	protected final SignalFactory.SignalImpl<List<V>> _addSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<V>> _removeSignal = _signalFactory.createSignal();

	@Override
	public void clear() {
		// Values are copied before clearing so that handlers get what was removed; an empty map
		// sends no signal.
		List<V> removes = new ArrayList<V>(values());
		super.clear();
		if (!removes.isEmpty()) {
			_removeSignal.dispatch(removes);
		}
	}

	@Override
	public V put(K key, V value) {
		// The add signal fires even when the key was already present; the replaced value is only
		// returned and is not signalled as removed.
		V prevValue = super.put(key, value);
		List<V> change = new ArrayList<V>();
		change.add(value);
		_addSignal.dispatch(change);
		return prevValue;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			// super.put avoids one signal per entry, and a single signal with all the new values
			// follows.
			super.put(entry.getKey(), entry.getValue());
		}
		if (!map.isEmpty()) {
			_addSignal.dispatch(new ArrayList<V>(map.values()));
		}
	}

	@Override
	public V remove(Object key) {
		V removedValue = super.remove(key);
		// A null result means the key was absent, since the map cannot hold null values.
		if (removedValue != null) {
			List<V> change = new ArrayList<V>();
			change.add(removedValue);
			_removeSignal.dispatch(change);
		}
		return removedValue;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<K,V> clone() {
		// The result is a HashMap copy rather than a SignalingHashMap, so changes to it send
		// nothing and leave this map unchanged.
		return new HashMap<K,V>(this);
	}
}
