/*
 * Fills the static PersistenceManager of Collection: attach looks up its binding, then inject
 * copies the instance into Collection._persistenceManager, which Collection.getDao needs before
 * its first call.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Collection$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
        "com.adobe.symposium2017.persistence.PersistenceManager", Collection.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Collection._persistenceManager = _persistenceManager.get();
  }
}
