/*
 * Supplies PushService instances to the object graph. attach resolves five dependency bindings,
 * getDependencies lists them, and injectMembers assigns each binding's current value to the
 * matching package-private field. get constructs the object and then injects it. attach must run
 * first, because until then every binding field is null and injectMembers would fail.
 */
package com.adobe.symposium2017.push;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PushService$$InjectAdapter extends Binding<PushService> implements MembersInjector<PushService>, Provider<PushService> {
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<HttpUtils> _httpUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;

  public PushService$$InjectAdapter() {
    // The true flag marks this binding as a singleton, so the graph reuses one PushService rather
    // than building a new one for each request.
    super("com.adobe.symposium2017.push.PushService", "members/com.adobe.symposium2017.push.PushService", true, com.adobe.symposium2017.push.PushService.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", com.adobe.symposium2017.push.PushService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", com.adobe.symposium2017.push.PushService.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", com.adobe.symposium2017.push.PushService.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", com.adobe.symposium2017.push.PushService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", com.adobe.symposium2017.push.PushService.class, getClass().getClassLoader());
  }

  /**
   * Only the members set is filled, and getBindings is left untouched, because the constructor
   * takes no injected arguments.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public com.adobe.symposium2017.push.PushService get() {
    com.adobe.symposium2017.push.PushService result = new com.adobe.symposium2017.push.PushService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.adobe.symposium2017.push.PushService object) {
    // Each get call resolves its dependency at injection time. The assignment order follows
    // attach, but no field here depends on another.
    object._settingsService = _settingsService.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._httpUtils = _httpUtils.get();
  }

}
