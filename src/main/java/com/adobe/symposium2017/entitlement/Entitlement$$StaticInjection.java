package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code dagger.internal.StaticInjection} implementation which is used by Dagger to inject
 * values into static fields of {@code com.adobe.symposium2017.entitlement.Entitlement}.
 */
public final class Entitlement$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", Entitlement.class, getClass().getClassLoader());
  }

  
  /**
   * Inject Dagger-provided values into the static fields of
   * {@code com.adobe.symposium2017.entitlement.Entitlement}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void inject() {
    // This sets the shared static field for every Entitlement. getDao() depends on it, so this
    // must run before any DAO is created.
    Entitlement._persistenceManager = _persistenceManager.get();
  }
}
