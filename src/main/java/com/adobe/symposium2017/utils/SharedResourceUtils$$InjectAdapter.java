package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.configuration.SettingsService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that constructs SharedResourceUtils through its injectable constructor.
 */
public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {
  /**
   * The constructor's only dependency; it is null until attach links it.
   */
  private Binding<SettingsService> settingsService;

  public SharedResourceUtils$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching @Singleton on SharedResourceUtils.
    super("com.adobe.symposium2017.utils.SharedResourceUtils", "members/com.adobe.symposium2017.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  /**
   * Used to link the binding to the Linker
   */
  @Override
  public void attach(Linker linker) {
    // The key must equal the fully qualified SettingsService name; renaming the class without
    // updating this string breaks linking.
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", SharedResourceUtils.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this type depends on.
   *
   * @param getBindings      the set of get Bindings for this type.
   * @param injectMembersBindings the set of inject members Bindings for this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a get binding, since the dependency comes through the constructor and no
    // fields are injected.
    getBindings.add(settingsService);
  }

  /**
   * Returns a fully injected instance of the class this {@code Provider} returns.
   *
   * @return a fully injected instance.
   */
  @Override
  public SharedResourceUtils get() {
    // Valid only after attach has run.
    SharedResourceUtils result = new SharedResourceUtils(settingsService.get());
    return result;
  }

}
