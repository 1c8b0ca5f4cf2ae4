/*
 * An ArrayList that sends the affected elements, as a new list, on _addSignal after add or addAll
 * and on _removeSignal after clear, remove or removeAll, but only when the list actually changed.
 * Each signal fires after the underlying list has changed, so handlers see the new contents. Every
 * instance takes its three signals from the static injected SignalFactory.
 */
package com.adobe.symposium2017.signal.collection;

import com.adobe.symposium2017.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * An ArrayList that dispatches signals when elements are added or removed.
 */
public class SignalingArrayList<T> extends ArrayList<T> implements SignalingList<T>
{


	private static final long serialVersionUID = 4281171889657403472L;

	@Inject
    static SignalFactory _signalFactory;

	/**
	 * These initializers read the static _signalFactory, so it must be injected before
	 * construction; otherwise creating a list throws NullPointerException.
	 */
	protected final SignalFactory.SignalImpl<List<T>> _addSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<T>> _removeSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<T>> _reorderSignal = _signalFactory.createSignal();

	@Override
	public boolean add(T e) {
		boolean result = false;
		if (super.add(e)) {
			List<T> change = new ArrayList<T>();
			change.add(e);
			_addSignal.dispatch(change);
			result = true;
		}
		return result;
	}

	@Override
	public void add(int position, T e) {
		// The base method returns nothing to check and the list always grows here, so the signal
		// always fires unless the position is invalid and throws first.
		super.add(position, e);
		List<T> change = new ArrayList<T>();
		change.add(e);
		_addSignal.dispatch(change);
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		boolean result = false;
		if (super.addAll(collection)) {
			// Sends a copy of the argument, so the handlers' list does not depend on the caller's
			// collection; an empty collection returns false and sends nothing.
			_addSignal.dispatch(new ArrayList<T>(collection));
			result = true;
		}
		return result;
	}

	@Override
	public boolean addAll(int position, Collection<? extends T> collection) {
		boolean result = false;
		if (super.addAll(position, collection)) {
			_addSignal.dispatch(new ArrayList<T>(collection));
			result = true;
		}
		return result;
	}

	@Override
	public void clear() {
		if (!isEmpty()) {
			// The clone is taken before clearing so that handlers receive the removed elements; an
			// empty list sends nothing.
			List<T> removes = (List<T>)this.clone();
			super.clear();
			_removeSignal.dispatch(removes);
		}
	}

	@Override
	public T remove(int position) {
		List<T> change = new ArrayList<T>();
		// An invalid position throws here, before any signal is sent.
		T element = super.remove(position);
		change.add(element);
		_removeSignal.dispatch(change);
		return element;
	}

	@Override
	public boolean remove(Object e) {
		boolean result = false;
		if (super.remove(e)) {
			List<T> change = new ArrayList<T>();
			// The element sent is the argument, which equals the removed element but need not be
			// the same object.
			change.add((T) e);
			_removeSignal.dispatch(change);
			result = true;
		}
		return result;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean result = false;
		List<T> removes = new ArrayList<T>();
		// Matches are collected first because they are gone after super.removeAll, and each
		// duplicate is kept: [a, b, a] with {a} sends [a, a].
		for (T element : this) {
			if (collection.contains(element)) {
				removes.add(element);
			}
		}
		if (super.removeAll(collection)) {
			_removeSignal.dispatch(removes);
			result = true;
		}
		return result;
	}
}
