/*
 * Dagger static injection for Publication: attach asks the linker for the PersistenceManager
 * binding, and inject then copies its instance into Publication's static field, so attach must run
 * before inject.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Publication$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", Publication.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // Publication.getDao reads this field, so it has to be set before the first DAO request.
        Publication._persistenceManager = _persistenceManager.get();
    }

}
