/*
 * Fills the static PersistenceManager field of ArticleSharedResource from the injector. attach
 * resolves the binding and must run before inject, which reads it. getDao calls createDao on that
 * field, so injection has to happen before the first getDao call.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A Dagger StaticInjection class to facilitate static injection for {@link com.adobe.symposium2017.model.joins.ArticleSharedResource}.
 */
public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<com.adobe.symposium2017.persistence.PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<com.adobe.symposium2017.persistence.PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", com.adobe.symposium2017.model.joins.ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Writes a static field, so every ArticleSharedResource shares this one manager, and each
    // inject call replaces it.
    com.adobe.symposium2017.model.joins.ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }

}
