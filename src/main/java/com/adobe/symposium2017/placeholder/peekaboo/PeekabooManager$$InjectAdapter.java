/*
 * Dagger binding that builds PeekabooManager. attach asks the linker for the Context and
 * PreferencesService bindings, getDependencies reports both, and get builds the manager from their
 * current values. attach must run before get, since both fields stay null until then.
 */
package com.adobe.symposium2017.placeholder.peekaboo;

import android.content.Context;

import com.adobe.symposium2017.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PeekabooManager$$InjectAdapter extends Binding<PeekabooManager> implements Provider<PeekabooManager> {
  private Binding<Context> context;
  private Binding<PreferencesService> preferencesService;

  public PeekabooManager$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton on PeekabooManager.
    super("com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager", "members/com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager", true, PeekabooManager.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PeekabooManager.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", PeekabooManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    // Both are constructor dependencies, so only getBindings is filled and injectMembersBindings
    // is left as it is.
    getBindings.add(preferencesService);
  }

  @Override public PeekabooManager get() {
    PeekabooManager result = new PeekabooManager(context.get(), preferencesService.get());
    return result;
  }
}
