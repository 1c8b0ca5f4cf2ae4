/*
 * Dagger binding that creates ArticleViewUtils and injects its members. attach looks up the
 * BackgroundExecutor and NetworkUtils bindings by key, and getDependencies reports both as
 * members-injection dependencies. get builds an instance with the no-argument constructor, then
 * fills both fields through injectMembers. attach must run before get or injectMembers, because
 * both binding fields stay null until it does.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ArticleViewUtils$$InjectAdapter extends Binding<ArticleViewUtils> implements MembersInjector<ArticleViewUtils>, Provider<ArticleViewUtils> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;

  public ArticleViewUtils$$InjectAdapter() {
    // The first key is for provision and the second, with a members/ prefix, is for injection;
    // true marks the binding as a singleton.
    super("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", "members/com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", true, ArticleViewUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", ArticleViewUtils.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", ArticleViewUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_networkUtils);
  }

  @Override
  public ArticleViewUtils get() {
    ArticleViewUtils result = new ArticleViewUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleViewUtils object) {
    object._executor = _executor.get();
    object._networkUtils = _networkUtils.get();
  }
}
