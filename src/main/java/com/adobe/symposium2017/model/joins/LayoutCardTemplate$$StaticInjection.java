/*
 * Fills LayoutCardTemplate's static PersistenceManager. attach requests the binding, and inject
 * later stores its value, so both must run before getDao is first called.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class LayoutCardTemplate$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", LayoutCardTemplate.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // This is one static field, so every LayoutCardTemplate shares the same manager.
    LayoutCardTemplate._persistenceManager = _persistenceManager.get();
  }
}
