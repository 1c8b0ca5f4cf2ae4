/*
 * Sets DynamicBannerSharedResource's own static PersistenceManager: attach resolves the binding
 * through the linker, and inject writes its value into the static field that getDao reads when it
 * first builds the DAO.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injections for {@link com.adobe.symposium2017.model.joins.DynamicBannerSharedResource}.
 */
public final class DynamicBannerSharedResource$$StaticInjection extends StaticInjection {


	private Binding<PersistenceManager> _persistenceManager;

	@Override()
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", com.adobe.symposium2017.model.joins.DynamicBannerSharedResource.class, getClass().getClassLoader());
	}

	@Override()
	public void inject() {
		// Must run before the first getDao call on this class, which dereferences this field.
		com.adobe.symposium2017.model.joins.DynamicBannerSharedResource._persistenceManager = _persistenceManager.get();
	}
}
