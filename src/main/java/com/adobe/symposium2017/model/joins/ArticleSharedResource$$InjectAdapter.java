/*
 * Lets the dependency injector create ArticleSharedResource instances and fill their members.
 * attach must run first, because it resolves the members binding of DynamicContentSharedResource.
 * getDependencies reports that binding, and injectMembers delegates to it, since no instance
 * fields are injected at this level. get builds an instance with the no-argument constructor and
 * then injects it.
 */
package com.adobe.symposium2017.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter to facilitate injection into {@link com.adobe.symposium2017.model.joins.ArticleSharedResource}.
 */
public final class ArticleSharedResource$$InjectAdapter extends Binding<com.adobe.symposium2017.model.joins.ArticleSharedResource> implements MembersInjector<com.adobe.symposium2017.model.joins.ArticleSharedResource>, Provider<com.adobe.symposium2017.model.joins.ArticleSharedResource> {
  private Binding<com.adobe.symposium2017.model.joins.DynamicContentSharedResource> supertype;

  public ArticleSharedResource$$InjectAdapter() {
    // The two keys name the provision binding and the members binding; false marks the binding as
    // not a singleton.
    super("com.adobe.symposium2017.model.joins.ArticleSharedResource", "members/com.adobe.symposium2017.model.joins.ArticleSharedResource", false, com.adobe.symposium2017.model.joins.ArticleSharedResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The trailing flags ask for a binding that need not have injections (false) and that is
    // treated as a library binding (true).
    supertype = (Binding<com.adobe.symposium2017.model.joins.DynamicContentSharedResource>) linker.requestBinding("members/com.adobe.symposium2017.model.joins.DynamicContentSharedResource", com.adobe.symposium2017.model.joins.ArticleSharedResource.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.adobe.symposium2017.model.joins.ArticleSharedResource get() {
    // Reaches the package-private constructor because this adapter lives in the same package.
    com.adobe.symposium2017.model.joins.ArticleSharedResource result = new com.adobe.symposium2017.model.joins.ArticleSharedResource();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.adobe.symposium2017.model.joins.ArticleSharedResource object) {
    supertype.injectMembers(object);
  }

}
