/*
 * Fills CardTemplate's static persistence manager: attach looks up the PersistenceManager binding,
 * and inject copies its value into the static field, so attach has to come first.
 * CardTemplate.getDao reads that field when it first creates its DAO.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Dagger static injection for CardTemplate
 */
public final class CardTemplate$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence"
                + ".PersistenceManager",
                CardTemplate.class,
                getClass().getClassLoader());
    }
    @Override
    public void inject() {
        CardTemplate._persistenceManager = _persistenceManager.get();
    }
}
