/*
 * Lazily builds a CollectionSharedResourceUpdateCheckOperation for one collection. Every create()
 * call delegates to the held OperationFactory. The collection's name is the label used in logs.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationCreator;
import com.adobe.symposium2017.operation.OperationFactory;

public class CollectionSharedResourceUpdateCheckOperationCreator implements OperationCreator {

    private final Collection _collection;
    private final OperationFactory _operationFactory;

    public CollectionSharedResourceUpdateCheckOperationCreator(Collection collection, OperationFactory operationFactory)
    {
        this._collection = collection;
        this._operationFactory = operationFactory;
    }

    @Override
    public Operation create() {
        return _operationFactory.createCollectionSharedResourceUpdateCheckOperation(_collection);
    }

    @Override
    public String getStringForLogging() {
        return _collection.getName();
    }
}
