/*
 * Builds SettingsService instances for a Dagger object graph. attach asks the Linker for one
 * binding per constructor dependency, looked up by fully qualified class name. getDependencies
 * reports those seven bindings so the graph can resolve them. get reads a value from each binding
 * and passes them to the constructor in parameter order. attach must run before getDependencies or
 * get, since both read the fields it fills.
 */
package com.adobe.symposium2017.configuration;

import com.adobe.symposium2017.utils.BackdoorUtils;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<BackdoorUtils> backdoorUtils;
  private Binding<ConfigurationService> configurationService;
  private Binding<HttpUtils> httpUtils;
  private Binding<PreferencesService> preferencesService;

  public SettingsService$$InjectAdapter() {
    // The first key serves plain lookups and the second serves members injection, and the true
    // flag marks the binding as a singleton, matching the @Singleton annotation on
    // SettingsService.
    super("com.adobe.symposium2017.configuration.SettingsService", "members/com.adobe.symposium2017.configuration.SettingsService", true, SettingsService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names SettingsService as the requester, so an unresolved type is reported
    // against it, and loads the named type through this class's loader.
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.adobe.symposium2017.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
    backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.adobe.symposium2017.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
    configurationService = (Binding<ConfigurationService>) linker.requestBinding("com.adobe.symposium2017.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled, because SettingsService receives everything through its
    // constructor and declares no injected fields.
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
    getBindings.add(backdoorUtils);
    getBindings.add(configurationService);
    getBindings.add(httpUtils);
    getBindings.add(preferencesService);
  }

  @Override
  public SettingsService get() {
    // Arguments follow the constructor's parameter order: reader, executor, network, backdoor,
    // configuration, http, preferences.
    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
    return result;
  }
}
