/*
 * Loads the next page of a paged element chunk with the chosen LoadMoreOption. The operation's
 * inherited _key is passed to loadMore along with it.
 */
package com.adobe.symposium2017.operation.collection;

import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation
		extends Operation<Void> {

	private final ISignalingPagedChunk _elements;
	private final ISignalingPagedChunk.LoadMoreOption _option;

	public CollectionLoadMoreElementsOperation(
			final ISignalingPagedChunk elements,
			final ISignalingPagedChunk.LoadMoreOption option) {
		super(true);
		_elements = elements;
		_option = option;
	}

	@Override
	protected void doWork()
			throws Throwable {
		_elements.loadMore(_key, _option);
	}
}
