/*
 * Defers building a SharedResourceUpdateCheckOperation: it keeps the reference and parent
 * collection and asks the OperationFactory for a new operation on each call to create.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationCreator;
import com.adobe.symposium2017.operation.OperationFactory;

public class SharedResourceUpdateCheckOperationCreator implements OperationCreator
{
	private final UnversionedReference<SharedResource> _reference;
	private final Collection _parentCollection;
	private final String _sharedResourceId;
	private final OperationFactory _operationFactory;

	public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> reference, Collection parentCollection, OperationFactory operationFactory)
	{
		_reference = reference;
		_parentCollection = parentCollection;
		// The entity id is read once at construction, so logging does not need to read the
		// reference again.
		_sharedResourceId = _reference.getEntityId();
		_operationFactory = operationFactory;
	}
	
	@Override
	public Operation create()
	{
		return _operationFactory.createSharedResourceUpdateCheckOperation(_reference, _parentCollection);
	}
	
	@Override
	public String getStringForLogging()
	{
		return _sharedResourceId;
	}
}
