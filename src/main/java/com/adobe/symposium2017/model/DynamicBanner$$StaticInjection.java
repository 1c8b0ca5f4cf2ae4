package com.adobe.symposium2017.model;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static field injection for {@link DynamicBanner}.
 *
 * @generated
 */
public final class DynamicBanner$$StaticInjection extends StaticInjection {
	private Binding<PersistenceManager> _persistenceManager;

	/**
	 * {@inheritDoc}
	 *
	 * @generated
	 */
	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", DynamicBanner.class, getClass().getClassLoader());
	}

	/**
	 * {@inheritDoc}
	 *
	 * @generated
	 */
	@Override
	public void inject() {
		DynamicBanner._persistenceManager = _persistenceManager.get();
	}
}
