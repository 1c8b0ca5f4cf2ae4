/*
 * Builds, on each call, the combined update-and-download operation for one dynamic banner through
 * the operation factory, and moves a caller-supplied removed-signal handler onto the newest
 * operation. The creator remembers the last operation it made. Each create call first detaches the
 * handler from that operation and then attaches it to the new one. unregisterRemovedHandler lets a
 * caller detach the handler without creating anything.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationCreator;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.signal.Signal;

/**
 * {@link com.adobe.symposium2017.operation.OperationCreator} implementation that creates the update and
 * download operation for a single DynamicBanner. It keeps a reference to the last operation it created
 * so that the removed handler stays registered only on that operation.
 */
public class DynamicBannerDownloadOperationCreator implements OperationCreator {

    /**
     * Last operation returned by create; it stays null until the first call, so
     * unregisterRemovedHandler does nothing before then.
     */
    private Operation _operation = null;
    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicBanner _banner;
    private final String _bannerName;
    private final Signal.Handler<Operation> _removedHandler;
    private final OperationFactory _operationFactory;

    public DynamicBannerDownloadOperationCreator(Collection collection, CollectionElement collectionElement,
                                                 DynamicBanner banner,
                                                 Signal.Handler<Operation> removedHandler,
                                                 OperationFactory operationFactory) {
        _collection = collection;
        _collectionElement = collectionElement;
        _banner = banner;
        // The name is read once here, so the banner must be non-null at construction and logging
        // never touches it again.
        _bannerName = banner.getName();
        _removedHandler = removedHandler;
        _operationFactory = operationFactory;
    }

    public void unregisterRemovedHandler() {
        if (_operation != null) {
            _operation.getRemovedSignal().remove(_removedHandler);
        }
    }

    public Signal.Handler<Operation> getRemovedHandler() {
        return _removedHandler;
    }

    @Override
    public Operation create() {
        // Detaching first keeps the handler from staying registered on the previous operation once
        // _operation is replaced below.
        unregisterRemovedHandler();
        _operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, _collectionElement, _banner, false);
        // Registered after assignment so a later create or unregisterRemovedHandler call removes
        // it from this same operation.
        _operation.getRemovedSignal().add(_removedHandler);
        return _operation;
    }

    @Override
    public String getStringForLogging() {
        return _bannerName;
    }
}
