/*
 * Defines the work of an OperationBucket that downloads a filtered collection's parts. getItems
 * returns three items in this order: the browse page, dynamic banners and articles. Each item
 * reports whether it must run and, when submitted, builds an operation with the injected
 * OperationFactory and starts it. Only the articles operation is wired to _progressHandler, which
 * passes its progress to the bucket's updateProgress. _operationFactory must be injected before
 * any item is submitted.
 */
package com.adobe.symposium2017.operation.collection;

import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.FileListDownloadProgress;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket
		extends OperationBucket {

	@Inject
	OperationFactory _operationFactory;

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;

	public CollectionElementsDownloadOperationBucket(final CollectionElement collectionElement,
			final FilteredCollection collection) {
		super();
		_collectionElement = collectionElement;
		_collection = collection;
	}

	@Override
	protected OperationBucketItem[] getItems() {

		// Skipped once the collection reports its BROWSE_PAGE part as downloaded.
		final OperationBucketItem downloadBrowsePage = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
			}

			@Override
			public Operation submitOperation(final FileListDownloadOperation.DownloadTaskProgressListener listener)
					throws Exception {
				// The listener argument is not passed on here. Progress from this operation does
				// not reach the bucket.
				final Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
				op.start();
				return op;
			}
		};

		// Always reports true, so the banners operation is created and started on every
		// submission, whatever was downloaded before.
		final OperationBucketItem downloadDynamicBanners = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				return true;
			}

			@Override
			public Operation submitOperation(final FileListDownloadOperation.DownloadTaskProgressListener listener)
					throws Exception {
				final Operation op = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);
				op.start();
				return op;
			}
		};

		final OperationBucketItem downloadArticles = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				return true;
			}

			@Override
			public Operation submitOperation(final FileListDownloadOperation.DownloadTaskProgressListener listener)
					throws Exception {
				final Operation op =
						_operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
				// The handler is added before start, so progress dispatched as soon as the
				// operation begins still reaches updateProgress.
				op.getProgressSignal().add(_progressHandler);
				op.start();
				return op;
			}
		};
		return new OperationBucketItem[] {downloadBrowsePage, downloadDynamicBanners, downloadArticles};
	}

	/**
	 * Although this field is declared after getItems, it is set in the constructor like any field
	 * initializer. It is therefore ready before any item's submitOperation can reference it.
	 */
	private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>() {
		@Override
		public void onDispatch(final Operation operation) {
			// Assumes the dispatched operation's progress is an OperationProgress; any other type
			// throws ClassCastException here.
			updateProgress((OperationProgress)operation.getProgress());
		}
	};

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		return null;
	}

	/**
	 * Left empty, so success and failure add no behaviour beyond what OperationBucket itself does.
	 */
	@Override
	protected void onOperationSuccess() {

	}

	@Override
	protected void onOperationFailure() {

	}

	@Override
	public String getThreadDescription() {
		// Uses the collection id as the thread description, so work for the same collection shares
		// a label.
		return _collection.getId();
	}
}
