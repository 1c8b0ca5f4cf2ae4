/*
 * Specializes the update check for publications so that a new version's top-level collection is
 * resolved before the publication entity is created. processDependencies reads the top-level
 * collection descriptor and gets or creates its filtered collection and unversioned reference.
 * When that collection differs from the one the current publication points at, it blocks until the
 * collection has been refreshed or checked for updates.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.PublicationDescriptor;

public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation
{
	private UnversionedReference<Publication> _publication;
	
	public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity)
	{
		super(entity);
		
		_publication = entity;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable
	{
		PublicationDescriptor desc = (PublicationDescriptor)newDesc;
		CollectionDescriptor topLevelContentDescriptor = Publication.getTopLevelContentDescriptor(desc);
		if (topLevelContentDescriptor == null)
		{
			// A publication descriptor without a top-level collection aborts the whole update in
			// doWork.
			throw new java.lang.Exception("No top level collection in the publication descriptor");
		}
		
		Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);
		UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);
		if (! _publication.getCurrent().getTopLevelContent().getContentElement().getEntityId().equals(topLevelCollection.getEntityId()))
		{
			// A shell collection gets a full refresh; an existing one only gets an update check.
			if (reference.getCurrent().isShell())
			{
				reference.getCurrent().refresh().waitForCompletion();
			}
			else
			{
				reference.checkForUpdate(true, false).waitForCompletion();
			}
		}
	}
}
