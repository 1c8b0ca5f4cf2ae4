/*
 * Fills the static persistence manager that UnversionedReference.getDao reads to create its
 * database access object. attach resolves the binding, and inject must follow it before the first
 * getDao call, or that call finds the field null.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

@SuppressWarnings("unused")
public final class UnversionedReference$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", UnversionedReference.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    UnversionedReference._persistenceManager = _persistenceManager.get();
  }
}
