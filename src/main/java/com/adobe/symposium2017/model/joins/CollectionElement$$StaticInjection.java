/*
 * Fills CollectionElement's static PersistenceManager field: attach resolves the binding through
 * the linker, and inject then writes its value into the static field that getDao reads when it
 * first creates the DAO.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injections for {@link com.adobe.symposium2017.model.joins.CollectionElement}.
 */
public final class CollectionElement$$StaticInjection extends StaticInjection {


	private Binding<PersistenceManager> _persistenceManager;

	@Override()
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", com.adobe.symposium2017.model.joins.CollectionElement.class, getClass().getClassLoader());
	}

	@Override()
	public void inject() {
		// Must run before any CollectionElement.getDao call, which dereferences this field.
		com.adobe.symposium2017.model.joins.CollectionElement._persistenceManager = _persistenceManager.get();
	}
}
