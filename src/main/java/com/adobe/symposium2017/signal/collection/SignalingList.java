package com.adobe.symposium2017.signal.collection;

/**
 * Marker interface for the signaling collections in this package.
 */
public interface SignalingList<T> extends Iterable<T>
{
}
