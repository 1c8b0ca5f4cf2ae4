/*
 * Wires PreflightModel's instance dependencies into the dependency graph at run time. The linker
 * calls attach first, which looks up one binding per injected field by the type's fully qualified
 * name. getDependencies reports those seven bindings so the graph can resolve them. injectMembers
 * copies each binding's value into the matching package-private field of the model. get builds a
 * model with the no-argument constructor and then runs injectMembers, so attach must run before
 * either of them or the binding fields are still null.
 */
package com.adobe.symposium2017.preflightview;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.utils.AmasParser;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the dependencies of
 * com.adobe.symposium2017.preflightview.PreflightModel.
 */
public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel> implements MembersInjector<PreflightModel>, Provider<PreflightModel> {

  /**
   * One binding per injected field of PreflightModel; all of them stay null until attach runs.
   */
  private Binding<AmasParser> _amasParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;

  public PreflightModel$$InjectAdapter() {
    // The first key is the class name used for provision and the second, prefixed with "members/",
    // is used for member injection; the true flag marks the binding as a singleton, in line with
    // the model's Singleton annotation.
    super("com.adobe.symposium2017.preflightview.PreflightModel", "members/com.adobe.symposium2017.preflightview.PreflightModel", true, PreflightModel.class);
  }

  /**
   * Used internally link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup passes PreflightModel as the class that needs the key, so a binding that cannot
    // be found is reported against it; values are read from these bindings only later, in
    // injectMembers.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
    _amasParser = (Binding<AmasParser>) linker.requestBinding("com.adobe.symposium2017.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.symposium2017.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", PreflightModel.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve a list of dependencies of
   * the class associated with this Binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into the members-injection set and none into getBindings, because the model is
    // built through its no-argument constructor rather than from injected constructor arguments.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_amasParser);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Creates a new instance of the class that this Binding
   * represents with all of it's field's "injected" at
   * run time.
   */
  @Override
  public PreflightModel get() {
    // The no-argument constructor runs first, and then injectMembers assigns the fields before the
    // instance is returned.
    PreflightModel result = new PreflightModel();
    injectMembers(result);
    return result;
  }

  /**
   * Takes an existing instance of the class represented by
   * this Binding and "inject" all field's with their run
   * time dependencies.
   */
  @Override
  public void injectMembers(PreflightModel object) {
    // Each get() asks its binding for a value at injection time, so a NullPointerException here
    // means attach has not been called yet.
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._amasParser = _amasParser.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._persistenceManager = _persistenceManager.get();
    object._preferencesService = _preferencesService.get();
  }

}
