package com.adobe.symposium2017.model.preflight;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * DO NOT EDIT.   - THIS FILE HAS BEEN AUTOMATICALLY GENERATED
 */
public final class MasterAccount$$StaticInjection extends StaticInjection {
  /* Generated Binding Fields */
  private Binding<PersistenceManager> _persistenceManager;

  /* Generated attach Method */
  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", MasterAccount.class, getClass().getClassLoader());
  }

  /* Generated inject Method */
  @Override public void inject() {
    MasterAccount._persistenceManager = _persistenceManager.get();
  }
}
