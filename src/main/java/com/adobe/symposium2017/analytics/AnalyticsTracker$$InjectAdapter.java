package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.utils.AlertUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AnalyticsTracker>} implementation which satisfies
 * Dagger's infrastructure requirements, including:
 *
 * Injecting the annotated constructor ({@link #get()}).
 * Injecting annotated fields ({@link #injectMembers(AnalyticsTracker)}).
 * Delegating to a superclass {@link Binding} for members injection
 *     ({@link #getDependencies(java.util.Set, java.util.Set)}).
 *
 * This class is public for use with {@link Binding#getDependencies}, but
 * should not be used directly in other client code.
 *
 * Generated for {@link AnalyticsTracker}.
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // Keys are the provider key and the members key. true marks the binding as singleton, matching
    // @Singleton on AnalyticsTracker.
    super("com.adobe.symposium2017.analytics.AnalyticsTracker", "members/com.adobe.symposium2017.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the keys of the bindings being
    // requested. AnalyticsTracker.class is passed as the requester.
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.adobe.symposium2017.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field injections. The constructor takes no arguments, so getBindings is
    // left untouched.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public AnalyticsTracker get() {
    // The constructor runs first, then the fields are set. Until injectMembers returns, the fields
    // are null.
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsTracker object) {
    // Each get() returns the linked instance. For singleton bindings, that is the same object
    // every time.
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }
}
