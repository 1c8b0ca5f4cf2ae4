package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which is used by Dagger to inject
 * values into constructors and fields annotated with {@code @com.adobe.symposium2017.entitlement.DirectEntitlementService()}.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements MembersInjector<DirectEntitlementService>, Provider<DirectEntitlementService> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DirectEntitlementParser> _xmlParser;
  private Binding<AnalyticsTracker> _analyticsTracker;

  public DirectEntitlementService$$InjectAdapter() {
    // true registers a singleton binding, which matches @Singleton on the service.
    super("com.adobe.symposium2017.entitlement.DirectEntitlementService", "members/com.adobe.symposium2017.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  
  /**
   * Used internally by Dagger to obtain the set of bindings required by this
   * {@code BaseBinding}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void attach(Linker linker) {
    // Keys without the members/ prefix request fully provided instances rather than member
    // injection only.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", DirectEntitlementService.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", DirectEntitlementService.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", DirectEntitlementService.class, getClass().getClassLoader());
    _xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("com.adobe.symposium2017.entitlement.DirectEntitlementParser", DirectEntitlementService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", DirectEntitlementService.class, getClass().getClassLoader());
  }

  
  /**
   * Used internally by Dagger to obtain the set of bindings required by this
   * {@code BaseBinding}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into injectMembersBindings because they feed fields. getBindings stays
    // empty because the constructor takes no arguments.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_xmlParser);
    injectMembersBindings.add(_analyticsTracker);
  }

  
  /**
   * Create a new instance of {@code com.adobe.symposium2017.entitlement.DirectEntitlementService()} while
   * injecting all of its dependencies.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public DirectEntitlementService get() {
    // The no-arg constructor runs first. Fields are set only by injectMembers, so they are still
    // null inside the constructor.
    DirectEntitlementService result = new DirectEntitlementService();
    injectMembers(result);
    return result;
  }

  
  /**
   * Inject Dagger-provided values into the fields and methods of
   * {@code com.adobe.symposium2017.entitlement.DirectEntitlementService()}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void injectMembers(DirectEntitlementService object) {
    // Each get() follows that binding's scope. The parser binding is a singleton, so the same
    // parser is shared.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._xmlParser = _xmlParser.get();
    object._analyticsTracker = _analyticsTracker.get();
  }
}
