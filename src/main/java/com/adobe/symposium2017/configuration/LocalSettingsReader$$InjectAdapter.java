package com.adobe.symposium2017.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Context is passed to the constructor, so this binding has no MembersInjector and no members
 * dependencies.
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    super("com.adobe.symposium2017.configuration.LocalSettingsReader", "members/com.adobe.symposium2017.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context goes in getBindings because it is needed at construction time, not afterwards.
    getBindings.add(context);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public LocalSettingsReader get() {
    // The constructor argument comes straight from the Context binding; there are no fields to
    // inject afterwards.
    LocalSettingsReader result = new LocalSettingsReader(context.get());
    return result;
  }

}
