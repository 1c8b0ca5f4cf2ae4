/*
 * Fills Layout's static PersistenceManager field: attach looks up the binding and inject writes
 * it. Layout.getDao depends on this having run before its first call.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Layout$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;
  public Layout$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Layout._persistenceManager = _persistenceManager.get();
  }
}
