package com.adobe.symposium2017.model.preflight;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * DO NOT EDIT.   - THIS FILE HAS BEEN AUTOMATICALLY GENERATED
 */
public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  /* Generated Binding Fields */
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;

  /* Generated Constructor */
  public PreflightPublication$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.model.preflight.PreflightPublication", false, PreflightPublication.class);
  }

  /* Generated attach Method */
  @Override public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", PreflightPublication.class, getClass().getClassLoader());
    _netExecutor = (Binding<NetworkExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.NetworkExecutor", PreflightPublication.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", PreflightPublication.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", PreflightPublication.class, getClass().getClassLoader());
  }

  /* Generated getDependencies Method */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
  }

  /* Generated injectMembers Method */
  @Override public void injectMembers(PreflightPublication object) {
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
  }
}
